/*
 * Robolectric tests that open a room from a setup screen and check the result on the backend test
 * server. The app is driven by clicks on the setup screen, then the recorded intent is launched by
 * hand. LiveTestSupport.call reads the server's room list with the signed-in user's token, so each
 * check sees what the server holds rather than what the screen shows. The first test goes on to
 * end the room through the back-press dialog and checks the LiveEndActivity summary that follows.
 */
package com.lanlarex.qy.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.live.LiveTestSupport;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Opening a party room from its setup page, then ending it and seeing the summary. */
public class LiveAndPartyPrepareActivityTest extends AppTest {

    @Test
    public void aHostOpensAPartyRoomAndEndingItShowsTheSummary() throws Exception {
        // me is the signed-in user, and its token is what LiveTestSupport.call sends when the room
        // list is read below.
        BackendServer.User me = signIn();
        Intent prepare = new Intent(app, LiveAndPartyPrepareActivity.class);
        // EXTRA_TYPE 1 pairs with the type-1 room list read below. The camera test uses 2 and
        // reads the type-2 list.
        prepare.putExtra(LiveAndPartyPrepareActivity.EXTRA_TYPE, 1);
        LiveAndPartyPrepareActivity setup = launch(LiveAndPartyPrepareActivity.class, prepare);

        ((EditText) setup.findViewById(R.id.room_name_edit)).setText("Tea time");
        // One click must do two things: start the room screen (nextStarted must give a non-null
        // intent) and finish the setup page.
        setup.findViewById(R.id.live_prepare_go_live_btn).performClick();
        Intent toRoom = nextStarted();
        assertNotNull("go live opens the room", toRoom);
        assertTrue("the setup page closes", setup.isFinishing());

        // The room screen is launched from the recorded intent, and settle(800) runs before the
        // server's list is read.
        LiveRoomActivity room = launch(LiveRoomActivity.class, toRoom);
        settle(800);
        JsonObject list = LiveTestSupport.call(server, me, "/live/party/room_list", "type", "1")
                .getAsJsonObject("data");
        // A total of exactly 1 holds because this test creates the only type-1 room on the server.
        assertEquals("the party list now holds the new room", 1, list.get("total").getAsInt());
        JsonObject listed = list.getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("Tea time", listed.get("roomName").getAsString());
        assertEquals(me.uid, listed.get("ownerId").getAsLong());
        // currentUsers is 1 with only the host inside, so the host counts as a user of the room.
        assertEquals("the host is in the room", 1, listed.get("currentUsers").getAsInt());

        // The back press must show a confirm AlertDialog. Its positive button ends the room, which
        // the server list then shows as a total of 0.
        room.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(800);
        assertEquals("ending the room takes it off the list", 0, LiveTestSupport.call(server, me,
                "/live/party/room_list", "type", "1").getAsJsonObject("data").get("total").getAsInt());
        Intent toEnd = nextStarted();
        assertNotNull("the host sees the end summary", toEnd);
        assertEquals(LiveEndActivity.class.getName(), toEnd.getComponent().getClassName());

        LiveEndActivity end = launch(LiveEndActivity.class, toEnd);
        // end_nickname holds the room name "Tea time", not a person's nickname.
        assertEquals("Tea time", ((android.widget.TextView) end.findViewById(R.id.end_nickname)).getText().toString());
        assertEquals("The host ended the live",
                ((android.widget.TextView) end.findViewById(R.id.tv_reason)).getText().toString());
        String duration = ((android.widget.TextView) end.findViewById(R.id.tv_duration)).getText().toString();
        // The pattern accepts 00:00 through 00:59, so the room must have been open for less than a
        // minute.
        assertTrue("the few seconds the room was open: " + duration, duration.matches("00:[0-5][0-9]"));
        // The host was the room's one user, and the audience count reads "0".
        assertEquals("the host is not counted as audience", "0",
                ((android.widget.TextView) end.findViewById(R.id.tv_audiences)).getText().toString());
        // For a host's own room, chat and follow are both hidden. LiveEndActivityTest expects both
        // to be shown to a viewer.
        assertFalse("no chat with oneself", end.findViewById(R.id.end_chat).isShown());
        assertFalse("no follow of oneself", end.findViewById(R.id.end_follow).isShown());
    }

    @Test
    public void aHostGoesLiveWithTheCameraAndTheRoomIsListedAsLive() throws Exception {
        BackendServer.User me = signIn();
        Intent prepare = new Intent(app, LiveAndPartyPrepareActivity.class);
        // Type 2 is the camera kind: a CameraTextureView must exist under local_preview_layout
        // before going live.
        prepare.putExtra(LiveAndPartyPrepareActivity.EXTRA_TYPE, 2);
        LiveAndPartyPrepareActivity setup = launch(LiveAndPartyPrepareActivity.class, prepare);
        assertNotNull("the camera preview is shown",
                LiveTestSupport.find(setup.findViewById(R.id.local_preview_layout),
                        io.agora.vlive.ui.components.CameraTextureView.class));

        ((EditText) setup.findViewById(R.id.room_name_edit)).setText("Morning show");
        setup.findViewById(R.id.live_prepare_go_live_btn).performClick();
        Intent toRoom = nextStarted();
        // The type reaches the room in the "room-type" extra. The default of 0 makes a missing
        // extra fail the check.
        assertEquals(2, toRoom.getIntExtra("room-type", 0));
        launch(LiveRoomActivity.class, toRoom);
        settle(500);
        JsonObject live = LiveTestSupport.call(server, me, "/live/party/room_list", "type", "2")
                .getAsJsonObject("data");
        assertEquals("the new room is on the live list", 1, live.get("total").getAsInt());
        assertEquals("Morning show", live.getAsJsonArray("list").get(0).getAsJsonObject().get("roomName").getAsString());
    }

    @Test
    public void theStartScreenOpensANewLiveRoomUnderTheGivenName() throws Exception {
        signIn();
        // This second start screen is checked only through the intent it starts; the room screen
        // is not launched here.
        LiveStartActivity start = launch(LiveStartActivity.class, new Intent(app, LiveStartActivity.class));
        ((EditText) start.findViewById(R.id.room_name_edit)).setText("Night talk");
        start.findViewById(R.id.live_prepare_go_live_btn).performClick();
        Intent toRoom = nextStarted();
        assertEquals(LiveRoomActivity.class.getName(), toRoom.getComponent().getClassName());
        assertEquals("Night talk", toRoom.getStringExtra("room-name"));
        // create-room must be true, the same extra hostRoom in LiveRoomActivityTest sets when a
        // user opens a room of their own.
        assertTrue(toRoom.getBooleanExtra("create-room", false));
        assertTrue(start.isFinishing());
    }

    @Test
    public void thePartyGamePickedOnTheSetupPlaysInTheNewRoom() throws Exception {
        BackendServer.User me = signIn();
        Intent prepare = new Intent(app, LiveAndPartyPrepareActivity.class);
        prepare.putExtra(LiveAndPartyPrepareActivity.EXTRA_TYPE, 1);
        LiveAndPartyPrepareActivity setup = launch(LiveAndPartyPrepareActivity.class, prepare);
        // findText matches the exact text "Domino" among shown views only. rowOf then climbs to
        // the RecyclerView's child, so the click lands on the whole row.
        View domino = LiveTestSupport.findText(setup.getWindow().getDecorView(), "Domino");
        assertNotNull("the setup offers the party games: " + visibleTexts(setup), domino);
        LiveTestSupport.rowOf(domino).performClick();
        setup.findViewById(R.id.live_prepare_go_live_btn).performClick();

        LiveRoomActivity room = launch(LiveRoomActivity.class, nextStarted());
        settle(800);
        // The test expects the server to store game id 2 for Domino on the new room.
        assertEquals("the room is opened with the game", 2, LiveTestSupport.call(server, me, "/live/party/room_list",
                "type", "1").getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("gameId").getAsInt());
        assertEquals("the room shows its game", View.VISIBLE, room.findViewById(R.id.gameView).getVisibility());
        // Robolectric's WebView shadow keeps the last URL passed to loadUrl, which must point
        // under "/games/domino".
        assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) room.findViewById(R.id.game_webview))
                .getLastLoadedUrl().contains("/games/domino"));
    }
}
