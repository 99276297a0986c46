package com.lanlarex.qy.agora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatState;
import com.lanlarex.qy.pay.activity.PayDialogActivity;
import com.qy.vicq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.Calls;
import backend.Pay;

/** The simulated incoming call, accepted into a video call that joins, connects and is hung up. */
public class AgoraAVChatActivityTest extends AppTest {
    private BackendServer.User me;
    private BackendServer.User peer;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        me = signIn();
        peer = server.newUser();
        peer.nickname = "Alice";
        Map<Long, Integer> prices = server.state("im_price", HashMap::new);
        prices.put(peer.uid, 2);
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            c.pause().stop().destroy();
        }
        AgoraAVChatManager.getInstance().release();
    }

    <T extends android.app.Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        settle(1000);
        return c.get();
    }

    /** The ringing screen for Alice, as the app opens it for the peer held in the call manager. */
    SimulateCallActivity ringing() throws InterruptedException {
        AgoraAVChatManager.getInstance().setPeerUid(String.valueOf(peer.uid));
        AgoraAVChatManager.getInstance().setPeerNickname(peer.nickname);
        return start(SimulateCallActivity.class, new Intent(app, SimulateCallActivity.class));
    }

    @Test
    public void acceptedSimulatedCallJoinsConnectsAndIsBilledOnHangUp() throws Exception {
        Pay.addCoins(server, me.uid, 100);
        SimulateCallActivity ring = ringing();
        assertTrue(visibleTexts(ring).contains("Alice"));

        ring.findViewById(R.id.agora_avchat_bottom_receive).performClick();
        settle(1500);
        Intent call = nextStarted();
        assertNotNull("the call screen opens", call);
        assertEquals(AgoraAVChatActivity.class.getName(), call.getComponent().getClassName());
        String room = Calls.rooms(server).keySet().iterator().next();
        assertEquals(me.uid, Calls.rooms(server).get(room).caller);

        AgoraAVChatActivity a = start(AgoraAVChatActivity.class, call);
        AgoraAVChatManager m = AgoraAVChatManager.getInstance();
        assertEquals(AgoraAVChatState.OUTGOING_VIDEO_CALLING, m.getState());
        io.agora.rtc.RtcEngine engine = m.getRtcEngine();
        assertEquals("joined the call's channel", room, engine.getCurrentChannel());

        engine.addTestRemoteUser((int) peer.uid);
        settle(500);
        assertEquals(AgoraAVChatState.VIDEO, m.getState());

        a.findViewById(R.id.agora_chat_video_hangup).performClick();
        settle(2000);
        assertNull("left the channel", engine.getCurrentChannel());
        assertEquals(AgoraAVChatState.INVALID, m.getState());
        Calls.Call billed = Calls.rooms(server).get(room);
        assertEquals("ended", billed.state);
        assertEquals(20, billed.cost);
        assertEquals(80, Pay.coins(server, me.uid));
    }

    /** Alice's simulated call, accepted and connected. */
    AgoraAVChatActivity connectedCall() throws Exception {
        Pay.addCoins(server, me.uid, 100);
        ringing().findViewById(R.id.agora_avchat_bottom_receive).performClick();
        settle(1500);
        AgoraAVChatActivity a = start(AgoraAVChatActivity.class, nextStarted());
        AgoraAVChatManager.getInstance().getRtcEngine().addTestRemoteUser((int) peer.uid);
        settle(500);
        return a;
    }

    @Test
    public void translationIsClosedWithoutVipAndTheTapOffersVip() throws Exception {
        AgoraAVChatActivity a = connectedCall();
        a.findViewById(R.id.iv_translate).performClick();
        settle(1000);
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()),
                org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.lanlarex.qy.base.view.dialog.VipJoinDialog);
        Map<Long, Boolean> auto = server.state("calls.autoTranslate", HashMap::new);
        assertNull(auto.get(me.uid));
    }

    @Test
    public void vipTurnsAutomaticTranslationOnInTheCall() throws Exception {
        Map<Long, Integer> vip = server.state("pay.vip", HashMap::new);
        vip.put(me.uid, 2);
        AgoraAVChatActivity a = connectedCall();
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.iv_translate).getVisibility());
        a.findViewById(R.id.iv_translate).performClick();
        settle(1000);
        Map<Long, Boolean> auto = server.state("calls.autoTranslate", HashMap::new);
        assertEquals(Boolean.TRUE, auto.get(me.uid));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.lanlarex.qy.base.view.dialog.VipJoinDialog);
    }

    @Test
    public void unansweredWatchCallIsCancelledWhenItsCountdownRunsOut() throws Exception {
        Calls.Call waiting = new Calls.Call();
        waiting.caller = peer.uid;
        waiting.callee = me.uid;
        waiting.type = 2;
        Calls.rooms(server).put("rt-watch", waiting);
        int max = AgoraAVChatActivity.maxCallSeconds;
        AgoraAVChatActivity.maxCallSeconds = 4;
        try {
            AppointmentChatActivity host = start(AppointmentChatActivity.class, new Intent(app, AppointmentChatActivity.class));
            com.lanlarex.qy.bean.http.ImCheckResponse.ImCheck check = new com.lanlarex.qy.bean.http.ImCheckResponse.ImCheck();
            check.setRt_id("rt-watch");
            com.lanlarex.qy.agora.helper.AVChatLauncher.launchCall(String.valueOf(peer.uid), 100, 0, check, null);
            AgoraAVChatActivity a = start(AgoraAVChatActivity.class, nextStarted());
            // the countdown ticks once a second on its timer thread
            for (int i = 0; i < 30 && !a.isFinishing(); i++) {
                settle(500);
            }
            assertTrue("the countdown closed the call screen", a.isFinishing());
            settle(1000);
            assertEquals("refused", Calls.rooms(server).get("rt-watch").state);
            assertEquals(List.of("1", "3"), Calls.events(server, me.uid));
        } finally {
            AgoraAVChatActivity.maxCallSeconds = max;
        }
    }

    @Test
    public void cancelledRingingLogsTheCancelAndOpensNoCall() throws Exception {
        SimulateCallActivity ring = ringing();
        ring.findViewById(R.id.agora_avchat_bottom_cancel).performClick();
        settle(1000);
        assertTrue(ring.isFinishing());
        assertNull(nextStarted());
        assertEquals(List.of("1", "2"), Calls.events(server, me.uid));
        assertTrue(Calls.rooms(server).isEmpty());
    }

    @Test
    public void acceptingWithoutEnoughCoinsOpensThePayDialog() throws Exception {
        SimulateCallActivity ring = ringing();
        ring.findViewById(R.id.agora_avchat_bottom_receive).performClick();
        settle(1500);
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(PayDialogActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Calls.rooms(server).isEmpty());
    }

    @Test
    public void aGiftSentInTheCallIsPaidAndCreditsThePeer() throws Exception {
        start(com.lanlarex.qy.main.activity.MainActivity.class, new Intent(app, com.lanlarex.qy.main.activity.MainActivity.class));
        while (nextStarted() != null) {
            // the screens of the start
        }
        AgoraAVChatActivity a = connectedCall();
        a.findViewById(R.id.agora_avchat_video_send_gift).performClick();
        android.app.Dialog panel = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.lanlarex.qy.live.LiveTestSupport.findText(panel.getWindow().getDecorView(), "Kiss 50").performClick();
        panel.findViewById(R.id.gift_dialog_send).performClick();
        settle(1000);
        assertEquals(50, Pay.coins(server, me.uid));
        assertEquals(50, Pay.wallet(server, peer.uid).bean);
        assertEquals("the panel shows the coins left", "50",
                ((android.widget.TextView) panel.findViewById(R.id.gift_dialog_coin)).getText().toString());
    }
}
