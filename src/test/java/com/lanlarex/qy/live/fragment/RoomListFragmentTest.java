/*
 * Robolectric tests for the live tab. Each test creates rooms or users on the test server and
 * hosts LiveTabFragment in a bare activity. It then finds tiles by their visible text, taps their
 * rows, and checks the intent, dialog or toast that follows. Entering a room passes the room id,
 * the room type and an owner flag as intent extras. A password room shows PasswordDialog first. A
 * sealed user is turned away before any password check reaches the server.
 */
package com.lanlarex.qy.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.live.LiveTestSupport;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.lanlarex.qy.live.view.PasswordDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The room list tab: open rooms listed per tab, a tap enters, a password room asks first. */
public class RoomListFragmentTest extends AppTest {

    /**
     * commitNow attaches the fragment synchronously. The 1.5 s settle then gives its pages time to
     * fetch their lists from the server.
     */
    private AppCompatActivity showLiveTab() throws InterruptedException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, LiveTabFragment.newInstance()).commitNow();
        settle(1500);
        return host;
    }

    @Test
    public void liveTabListsOpenLiveRoomsAndATapEntersTheRoom() throws Exception {
        signIn();
        // The last argument becomes the room type: Alice's room comes back as room-type 2, and
        // Bob's type 1 room belongs on the party page.
        String roomId = LiveTestSupport.openRoom(server, "Alice", "Alice sings", 2);
        LiveTestSupport.openRoom(server, "Bob", "Bob's party", 1);

        AppCompatActivity host = showLiveTab();
        View tile = LiveTestSupport.findText(host.getWindow().getDecorView(), "Alice sings");
        // Polls up to 25 times at 200 ms each, about 5 s more at most, and stops as soon as the
        // tile appears.
        for (int i = 0; tile == null && i < 25; i++) {
            // the live page's list may come in after the party page's on a loaded machine
            settle(200);
            tile = LiveTestSupport.findText(host.getWindow().getDecorView(), "Alice sings");
        }
        assertNotNull("the live page shows the open live room: " + visibleTexts(host), tile);
        View party = LiveTestSupport.findText(host.getWindow().getDecorView(), "Bob's party");
        assertNotNull("the party page lists the party room", party);
        // Rows with different parent containers mean the two rooms sit in separate page lists.
        assertTrue("live and party rooms are on separate pages",
                LiveTestSupport.rowOf(tile).getParent() != LiveTestSupport.rowOf(party).getParent());

        LiveTestSupport.rowOf(tile).performClick();
        settle(800);
        Intent started = nextStarted();
        assertNotNull("a tap on the room opens it", started);
        assertEquals(LiveRoomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(roomId, started.getStringExtra("room-id"));
        assertEquals(2, started.getIntExtra("room-type", 0));
        // The default is true, so the assertion also fails when the extra is missing, not only
        // when it is set to true.
        assertFalse(started.getBooleanExtra("is-room-owner", true));
    }

    @Test
    public void aPasswordRoomEntersOnlyWithTheRightPassword() throws Exception {
        signIn();
        BackendServer.User owner = server.newUser();
        // The owner is another user who creates a type 2 room and then sets its password to 4321.
        String roomId = LiveTestSupport.call(server, owner, "/live/party/create_room",
                "roomName", "Locked", "type", "2").getAsJsonObject("data").get("roomId").getAsString();
        LiveTestSupport.call(server, owner, "/live/party/setPwd", "roomId", roomId, "pwd", "4321");

        AppCompatActivity host = showLiveTab();
        View tile = LiveTestSupport.findText(host.getWindow().getDecorView(), "Locked");
        LiveTestSupport.rowOf(tile).performClick();
        settle(800);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the room asks for its password", dialog instanceof PasswordDialog && dialog.isShowing());

        // The first attempt uses a wrong password, which must bring up the toast and start
        // nothing.
        LiveTestSupport.find(dialog, EditText.class).setText("1111");
        LiveTestSupport.find(dialog, Button.class).performClick();
        settle(800);
        assertEquals("wrong room password", ShadowToast.getTextOfLatestToast());
        // nextStarted takes the next started intent; null shows that the wrong password opened no
        // room.
        assertNull("a wrong password does not enter", nextStarted());

        // The failed attempt leaves no usable dialog, so the row is tapped again and the latest
        // dialog is fetched anew.
        LiveTestSupport.rowOf(tile).performClick();
        settle(800);
        dialog = ShadowDialog.getLatestDialog();
        LiveTestSupport.find(dialog, EditText.class).setText("4321");
        LiveTestSupport.find(dialog, Button.class).performClick();
        settle(800);
        Intent started = nextStarted();
        assertNotNull("the right password enters", started);
        assertEquals(roomId, started.getStringExtra("room-id"));
    }

    @Test
    public void recommendedUsersFollowTheRoomsAndATapOpensTheProfile() throws Exception {
        signIn();
        BackendServer.User zoe = server.newUser();
        // Giving the new server user a nickname is enough for the tab's recommended list to show a
        // "Zoe" tile.
        zoe.nickname = "Zoe";
        AppCompatActivity host = showLiveTab();
        View tile = LiveTestSupport.findText(host.getWindow().getDecorView(), "Zoe");
        assertNotNull("the recommended user is listed: " + visibleTexts(host), tile);

        LiveTestSupport.rowOf(tile).performClick();
        Intent started = nextStarted();
        assertEquals(com.lanlarex.qy.me.activity.UserInfoActivity.class.getName(), started.getComponent().getClassName());
        // The server keeps uid as a long, while the profile intent carries touid as an int, so the
        // uid is cast to int before the comparison.
        assertEquals((int) zoe.uid, started.getIntExtra("touid", 0));
    }

    @Test
    public void aUserWhoseLiveRightsAreSealedMayNotEnterARoom() throws Exception {
        BackendServer.User me = signIn();
        LiveTestSupport.openRoom(server, "Alice", "Alice sings", 2);
        // Adds the viewer's uid to the server's live.sealed set, which marks the viewer's live
        // rights as sealed.
        server.state("live.sealed", java.util.LinkedHashSet::new).add(me.uid);

        AppCompatActivity host = showLiveTab();
        LiveTestSupport.rowOf(LiveTestSupport.findText(host.getWindow().getDecorView(), "Alice sings")).performClick();
        settle(500);
        assertEquals(host.getString(com.qy.vicq.R.string.party_no_access), ShadowToast.getTextOfLatestToast());
        assertNull("the room is not entered", nextStarted());
        // The password check was never called, so the seal stops the tap before that request goes
        // out.
        assertFalse("no room is asked for", server.calls.contains("/live/party/isPwdRoom"));
    }
}
