/*
 * Tests of the incoming-call card drawn over the game screen, run with an IM sign-in from ImTest.
 * setUp registers a call from Bob to the signed-in user in the server's call rooms under ROOM,
 * with type 1 and a price of 5, then opens the game screen and drains what it started. The card
 * helper lays the card straight into the activity's content frame, while the first test makes it
 * appear through a pushed system tip instead. Answering depends on the caller's coins: with
 * enough, the room turns "answered" and the call screen starts; without them the state stays empty
 * and the pay dialog opens.
 */
package com.lanlarex.qy.game.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import com.lanlarex.qy.agora.SystemTips;
import com.lanlarex.qy.live.LiveTestSupport;
import com.lanlarex.qy.msg.ImTest;
import com.lanlarex.qy.agora.activity.AgoraAVChatActivity;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.bean.http.ImCheckResponse;
import com.lanlarex.qy.game.activity.FullScreenGameListActivity;
import com.lanlarex.qy.pay.activity.PayDialogActivity;
import com.qy.vicq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import backend.Calls;
import backend.Pay;

/** The incoming-call card over the game screen: answering connects, a caller out of coins leads to recharge. */
public class GameIncomingCallViewTest extends ImTest {
    /**
     * Links the server's call record to the room the card is shown for.
     */
    private static final String ROOM = "rt-game-1";
    private BackendServer.User caller;
    private ActivityController<FullScreenGameListActivity> host;
    private FrameLayout content;
    private BackendServer.User me;

    @Before
    public void setUp() throws Exception {
        me = signInIm();
        caller = server.newUser();
        caller.nickname = "Bob";
        Calls.Call call = new Calls.Call();
        call.caller = caller.uid;
        call.callee = me.uid;
        call.type = 1;
        call.price = 5;
        Calls.rooms(server).put(ROOM, call);

        host = Robolectric.buildActivity(FullScreenGameListActivity.class, new Intent(app, FullScreenGameListActivity.class)).setup();
        settle(1000);
        while (nextStarted() != null) {
            // what the game screen itself opened
        }
        // The card is added to this frame, so its views are looked up through it.
        content = host.get().findViewById(android.R.id.content);
    }

    /** The card as NIMInitManager lays it over the game screen. */
    private void card() {
        ImCheckResponse.ImCheck check = new ImCheckResponse.ImCheck();
        check.setPrice_txt("5 coins/min");
        // Passes the caller's uid as a string, the room and a check whose price text "5 coins/min"
        // the card must show.
        new GameIncomingCallView(host.get()).show(content, String.valueOf(caller.uid), "", 1, 0, check, true, null, ROOM);
    }

    @Test
    public void incomingCallTipDuringAGameShowsTheCallersName() throws Exception {
        // A game is opened first, so the tip arrives while a game is being played.
        LiveTestSupport.rowOf(LiveTestSupport.findText(host.get().getWindow().getDecorView(), "Domino")).performClick();
        settle(800);
        SystemTips.push(me, 234, caller, ROOM, "AVChatType", 3);
        settle(1500);
        assertNotNull(content.findViewById(R.id.game_incoming_call_layout));
        assertEquals("Bob", ((android.widget.TextView) content.findViewById(R.id.game_incoming_name)).getText().toString());
    }

    @After
    public void tearDown() {
        host.pause().stop().destroy();
        // The call manager is one shared instance; releasing it keeps one test's call from
        // reaching the next.
        AgoraAVChatManager.getInstance().release();
    }

    @Test
    public void answeringTheCardOpensTheCall() throws Exception {
        // 50 coins are enough to cover the 5-coin price.
        Pay.addCoins(server, caller.uid, 50);
        card();
        assertNotNull(content.findViewById(R.id.game_incoming_call_layout));
        assertTrue(visibleTexts(host.get()).contains("5 coins/min"));

        content.findViewById(R.id.game_incoming_accept).performClick();
        settle(1500);
        assertEquals("answered", Calls.rooms(server).get(ROOM).state);
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(AgoraAVChatActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void answeringWithoutCoinsOpensThePayDialog() throws Exception {
        // The caller was given no coins here, so answering must not start the call.
        card();
        content.findViewById(R.id.game_incoming_accept).performClick();
        settle(1500);
        assertEquals("", Calls.rooms(server).get(ROOM).state);
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(PayDialogActivity.class.getName(), next.getComponent().getClassName());
    }
}
