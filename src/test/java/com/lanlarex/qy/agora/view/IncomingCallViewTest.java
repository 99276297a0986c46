/*
 * Checks the incoming-call banner against the fake backend. setUp stores a waiting room under ROOM
 * from Bob to the signed-in user, opens an AppointmentChatActivity and shows IncomingCallView over
 * its content frame. Two tests press the banner's answer or hang-up button and read back the
 * room's state on the server and the screen that was started. Three tests send a second call
 * through ringOnTheMainScreen, which pushes the call tip to a fresh MainActivity. tearDown
 * destroys the activities, releases the AgoraAVChatManager instance and clears the static
 * showCallEndPage flag, because static state would otherwise carry into the next test.
 */
package com.lanlarex.qy.agora.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import com.lanlarex.qy.agora.SystemTips;
import com.lanlarex.qy.main.activity.MainActivity;
import com.lanlarex.qy.msg.ImTest;
import com.lanlarex.qy.agora.activity.AgoraAVChatActivity;
import com.lanlarex.qy.agora.activity.AppointmentChatActivity;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.qy.vicq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import backend.Calls;
import backend.Pay;

/** The incoming-call banner NIMInitManager lays over the current screen when the call tip arrives: answer or refuse. */
public class IncomingCallViewTest extends ImTest {
    private BackendServer.User me;
    private BackendServer.User caller;
    private ActivityController<AppointmentChatActivity> host;
    private ActivityController<MainActivity> main;
    private IncomingCallView banner;
    private FrameLayout content;
    /**
     * The same room id keys the server's call record, the ImCheck and the show call, so after a
     * click the tests can read the room's new state under ROOM.
     */
    private static final String ROOM = "rt-incoming-1";

    @Before
    public void setUp() throws Exception {
        me = signInIm();
        caller = server.newUser();
        caller.nickname = "Bob";
        // The caller's app made the call: the room waits for this user's answer.
        Calls.Call call = new Calls.Call();
        call.caller = caller.uid;
        call.callee = me.uid;
        call.type = 1;
        call.price = 5;
        Calls.rooms(server).put(ROOM, call);
        // The caller starts with 50 coins against this room's price of 5.
        Pay.addCoins(server, caller.uid, 50);

        // The banner needs a live host screen, so the activity is fully set up before the banner
        // is built on it.
        host = Robolectric.buildActivity(AppointmentChatActivity.class, new Intent(app, AppointmentChatActivity.class)).setup();
        content = host.get().findViewById(android.R.id.content);
        ImCheckResponse.ImCheck check = new ImCheckResponse.ImCheck();
        check.setPrice_txt("5 coins/min");
        check.setRt_id(ROOM);
        banner = new IncomingCallView(host.get());
        // The banner is attached to the host's content frame, which is why the tests look its
        // views up through content; the ImCheck supplies the "5 coins/min" text that the price
        // test expects.
        banner.show(content, String.valueOf(caller.uid), 1, 1, "", "", "", check, ROOM, null, 0, true);
    }

    @After
    public void tearDown() {
        // main is set only by ringOnTheMainScreen, so it stays null in the tests that use just the
        // banner from setUp.
        if (main != null) {
            main.pause().stop().destroy();
        }
        host.pause().stop().destroy();
        AgoraAVChatManager.getInstance().release();
        AgoraAVChatActivity.showCallEndPage = false;
    }

    /** A second call from Bob, ringing on the main screen: the incoming-call tip reaches the app. */
    private FrameLayout ringOnTheMainScreen(String state) throws Exception {
        Calls.Call call = new Calls.Call();
        call.caller = caller.uid;
        call.callee = me.uid;
        call.type = 2;
        call.price = 10;
        call.state = state;
        Calls.rooms(server).put("rt-incoming-2", call);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        settle(1000);
        while (nextStarted() != null) {
            // what the main screen opened
        }
        // The tip names the second room; the 1500 ms settle gives the app time to check the room
        // with the server before the content frame is read.
        SystemTips.push(me, 234, caller, "rt-incoming-2", "AVChatType", 4);
        settle(1500);
        return main.get().findViewById(android.R.id.content);
    }

    @Test
    public void incomingCallTipRingsTheBannerAndAnswers() throws Exception {
        // With the 50 coins from setUp, the caller holds 100 against the second call's price of
        // 10.
        Pay.addCoins(server, caller.uid, 50);
        FrameLayout main = ringOnTheMainScreen("");
        main.findViewById(R.id.mission_incoming_accept).performClick();
        settle(1500);
        assertEquals("answered", Calls.rooms(server).get("rt-incoming-2").state);
        java.util.List<String> opened = new java.util.ArrayList<>();
        // Answering may start several screens, so every started intent is collected, first by
        // waiting and then by draining. The check needs AgoraAVChatActivity to be among them and
        // prints the whole list if it is not.
        for (Intent next = awaitStarted(); next != null; next = nextStarted()) {
            opened.add(next.getComponent().getClassName());
        }
        assertTrue(opened.toString(), opened.contains(AgoraAVChatActivity.class.getName()));
    }

    @Test
    public void withoutTheBannerSettingTheTipOpensTheCallScreen() throws Exception {
        // With the server's cfg.callEndPage set to 0, the tip skips the banner and starts the call
        // screen directly.
        server.state("cfg.callEndPage", () -> 0);
        FrameLayout main = ringOnTheMainScreen("");
        assertNull(main.findViewById(R.id.mission_incoming_layout));
        Intent call = awaitStarted();
        assertNotNull(call);
        assertEquals(AgoraAVChatActivity.class.getName(), call.getComponent().getClassName());
    }

    @Test
    public void tipOfACallThatHasEndedRingsNothing() throws Exception {
        // The room is already "refused" when the tip arrives, so the app shows a toast and opens
        // nothing.
        FrameLayout main = ringOnTheMainScreen("refused");
        assertNull(main.findViewById(R.id.mission_incoming_layout));
        assertNull(nextStarted());
        assertEquals("the call has ended", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerShowsThePriceAndAnsweringOpensTheCall() throws Exception {
        assertNotNull(content.findViewById(R.id.mission_incoming_layout));
        assertTrue(visibleTexts(host.get()).contains("5 coins/min"));

        content.findViewById(R.id.mission_incoming_accept).performClick();
        settle(1500);

        assertNull("the banner is gone", content.findViewById(R.id.mission_incoming_layout));
        assertEquals("answered", Calls.rooms(server).get(ROOM).state);
        Intent call = awaitStarted();
        assertNotNull(call);
        assertEquals(AgoraAVChatActivity.class.getName(), call.getComponent().getClassName());
    }

    @Test
    public void refusingRemovesTheBannerAndTellsTheServer() throws Exception {
        // Hanging up must change the room to "refused" on the server and start no screen.
        content.findViewById(R.id.mission_incoming_hangup).performClick();
        settle(1000);
        assertNull(content.findViewById(R.id.mission_incoming_layout));
        assertEquals("refused", Calls.rooms(server).get(ROOM).state);
        assertNull(nextStarted());
    }
}
