/*
 * Tests the call screen against the test server. setUp signs the user into IM, creates the peer
 * Alice with a price on the server and turns off the call's price notice. Helpers build a call
 * step by step: ringing opens the ringing screen, calling accepts it with a given number of coins
 * and opens the call screen, connect has Alice join, and connectedCall chains these. Every
 * activity opened through start is recorded so that tearDown can destroy them all and reset the
 * shared call manager and static flag before the next test.
 */
package com.lanlarex.qy.agora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanlarex.qy.agora.SystemTips;
import com.lanlarex.qy.main.activity.MainActivity;
import com.lanlarex.qy.msg.ImTest;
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

/** The call screen: the simulated incoming call accepted into a video call, its timer, peer, spend checks, countdown, report and end. */
public class AgoraAVChatActivityTest extends ImTest {
    private BackendServer.User me;
    private BackendServer.User peer;
    /**
     * Every controller started through start, in order, so that tearDown can take them down newest
     * first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        me = signInIm();
        peer = server.newUser();
        peer.nickname = "Alice";
        peer.appface = "http://127.0.0.1:9/alice.png";
        Map<Long, Integer> prices = server.state("im_price", HashMap::new);
        prices.put(peer.uid, 2);
        // the user has ticked "don't show this again" on the call's price notice
        session.UserSession.getInstance().getPreferences().put("avchat_price_tips", Boolean.FALSE);
    }

    @After
    public void tearDown() {
        // Destroying in reverse start order means an activity opened later goes before the one
        // that opened it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            c.pause().stop().destroy();
        }
        // The call manager is a single shared instance, so it is released here and not carried
        // into the next test.
        AgoraAVChatManager.getInstance().release();
        // This flag is static, so it is put back to false for the next test.
        AgoraAVChatActivity.showCallEndPage = false;
    }

    <T extends android.app.Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        // setup drives the activity to resumed, and the one-second settle lets its first HTTP
        // answers arrive before it is returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        settle(1000);
        return c.get();
    }

    /** The ringing screen for Alice, as the app opens it for the peer held in the call manager. */
    SimulateCallActivity ringing() throws InterruptedException {
        // The ringing screen reads the peer from the manager, so the uid and nickname have to be
        // set before it starts.
        AgoraAVChatManager.getInstance().setPeerUid(String.valueOf(peer.uid));
        AgoraAVChatManager.getInstance().setPeerNickname(peer.nickname);
        return start(SimulateCallActivity.class, new Intent(app, SimulateCallActivity.class));
    }

    @Test
    public void acceptedSimulatedCallJoinsConnectsAndIsBilledOnHangUp() throws Exception {
        // Starts with 100 coins; after the hang-up the call is billed 20, which leaves 100 - 20 =
        // 80.
        Pay.addCoins(server, me.uid, 100);
        SimulateCallActivity ring = ringing();
        assertTrue(visibleTexts(ring).contains("Alice"));

        ring.findViewById(R.id.agora_avchat_bottom_receive).performClick();
        settle(1500);
        // Accepting goes through the server first, so the next screen is polled for and not read
        // at once.
        Intent call = awaitStarted();
        assertNotNull("the call screen opens", call);
        assertEquals(AgoraAVChatActivity.class.getName(), call.getComponent().getClassName());
        // The first room key is taken as this call's room, and the next assert ties it to this
        // user as the caller.
        String room = Calls.rooms(server).keySet().iterator().next();
        assertEquals(me.uid, Calls.rooms(server).get(room).caller);

        AgoraAVChatActivity a = start(AgoraAVChatActivity.class, call);
        // the peer's video fills the call screen, whatever its own shape
        assertTrue(a.findViewById(R.id.video_view) instanceof com.lanlarex.qy.agora.view.CustomerVideoView);
        AgoraAVChatManager m = AgoraAVChatManager.getInstance();
        // Until Alice joins, the accepted call counts as an outgoing video call.
        assertEquals(AgoraAVChatState.OUTGOING_VIDEO_CALLING, m.getState());
        io.agora.rtc.RtcEngine engine = m.getRtcEngine();
        assertEquals("joined the call's channel", room, engine.getCurrentChannel());

        // The test engine's remote-user hook plays Alice joining the channel, which moves the call
        // to VIDEO.
        engine.addTestRemoteUser((int) peer.uid);
        settle(500);
        assertEquals(AgoraAVChatState.VIDEO, m.getState());

        a.findViewById(R.id.agora_chat_video_hangup).performClick();
        // Two seconds let the hang-up leave the channel and let the server bill the call and mark
        // it ended.
        settle(2000);
        assertNull("left the channel", engine.getCurrentChannel());
        assertEquals(AgoraAVChatState.INVALID, m.getState());
        Calls.Call billed = Calls.rooms(server).get(room);
        assertEquals("ended", billed.state);
        assertEquals(20, billed.cost);
        assertEquals(80, Pay.coins(server, me.uid));
    }

    /** Alice's simulated call, accepted by a user with {@code coins}, not yet connected. */
    AgoraAVChatActivity calling(int coins) throws Exception {
        // Coins are added before accepting because the accept is where they matter; without enough
        // coins, the app opens the pay dialog instead, as a test below shows.
        Pay.addCoins(server, me.uid, coins);
        ringing().findViewById(R.id.agora_avchat_bottom_receive).performClick();
        settle(1500);
        // awaitStarted polls for up to about 10 s for the screen that the accept opens, and that
        // intent is started as the call screen.
        return start(AgoraAVChatActivity.class, awaitStarted());
    }

    /** Alice joins: the call connects and its first spend check runs. */
    void connect() throws InterruptedException {
        // Alice joining connects the call, and 1.5 s covers the round trip of the first spend
        // check.
        AgoraAVChatManager.getInstance().getRtcEngine().addTestRemoteUser((int) peer.uid);
        settle(1500);
    }

    /** Alice's simulated call, accepted and connected. */
    AgoraAVChatActivity connectedCall() throws Exception {
        AgoraAVChatActivity a = calling(100);
        connect();
        return a;
    }

    Calls.Call theCall() {
        // Takes the first room, which is used where a test has made a single call.
        return Calls.rooms(server).values().iterator().next();
    }

    @Test
    public void connectedCallShowsThePeersNameAndCountsSeconds() throws Exception {
        AgoraAVChatActivity a = connectedCall();
        settle(1000);
        assertEquals("Alice", ((android.widget.TextView) a.findViewById(R.id.agora_avchat_calling_top_nickname)).getText().toString());
        String time = ((android.widget.TextView) a.findViewById(R.id.agora_avchat_calling_top_time)).getText().toString();
        // After the connect and one more second, the timer reads from 1 to 5 seconds, for example
        // 00:03; the range absorbs the real-time waits inside settle.
        assertTrue(time, time.matches("00:0[1-5]"));
    }

    @Test
    public void balanceCountdownFromTheServerEndsTheCallOnTheCallEndPage() throws Exception {
        // Sets the server's videoSecond setting to 2 before any screen reads it.
        server.state("cfg.videoSecond", () -> 2);
        // MainActivity comes first and the screens it started are drained, so the later drain sees
        // only what the end of the call opens.
        start(MainActivity.class, new Intent(app, MainActivity.class));
        while (nextStarted() != null) {
            // what the main screen opened
        }
        AgoraAVChatActivity a = connectedCall();
        String room = Calls.rooms(server).keySet().iterator().next();
        // The test name calls this pushed notice for the room the server's balance countdown; the
        // loop gives it up to 20 × 300 ms to finish the screen.
        SystemTips.push(me, 203, peer, room, "code", 17);
        for (int i = 0; i < 20 && !a.isFinishing(); i++) {
            settle(300);
        }
        assertTrue("the countdown ended the call", a.isFinishing());
        settle(1000);
        assertEquals("ended", theCall().state);
        List<String> opened = new ArrayList<>();
        // Drains every started intent, because the end of the call opens both the pay screen and
        // the call-end page and the test does not depend on their order.
        for (Intent next; (next = nextStarted()) != null; ) {
            opened.add(next.getComponent().getClassName());
        }
        assertTrue(opened.toString(), opened.contains(com.lanlarex.qy.pay.activity.PayActivity.class.getName()));
        assertTrue(opened.toString(), opened.contains(CallEndActivity.class.getName()));
    }

    @Test
    public void spendCheckWarnsWhenTheNextMinuteIsNotCovered() throws Exception {
        // Per the test's name, 30 coins do not cover the next minute at Alice's price, so the
        // first spend check on connect shows the warning but leaves the call in VIDEO.
        AgoraAVChatActivity a = calling(30);
        connect();
        assertTrue(AgoraAVChatManager.getInstance().isWarningShown());
        assertEquals("the call screen shows the warning", android.view.View.VISIBLE, a.findViewById(R.id.v_show_shadow).getVisibility());
        assertFalse(a.isFinishing());
        assertEquals(AgoraAVChatState.VIDEO, AgoraAVChatManager.getInstance().getState());
    }

    @Test
    public void spendCheckHangsUpACallTheServerHasEnded() throws Exception {
        AgoraAVChatActivity a = calling(100);
        // Marking the call ended on the server before the connect makes the first spend check find
        // it ended and hang up.
        theCall().state = "ended";
        connect();
        assertTrue(a.isFinishing());
        assertEquals(AgoraAVChatState.INVALID, AgoraAVChatManager.getInstance().getState());
    }

    @Test
    public void chatsPhoneIconStartsAnAudioCall() throws Exception {
        Pay.addCoins(server, me.uid, 100);
        // Opens a one-to-one chat with Alice and taps its phone icon; the server records that call
        // as type 1, with this user as the caller.
        start(com.netease.nim.uikit.business.session.activity.P2PDialogMessageActivity.class,
                com.lanlarex.qy.msg.session.SessionHelper.createP2PIntent(app, String.valueOf(peer.uid), null, peer.nickname))
                .findViewById(R.id.p2p_top_phone).performClick();
        settle(1500);
        assertEquals(1, theCall().type);
        assertEquals(me.uid, theCall().caller);
        List<String> opened = new ArrayList<>();
        for (Intent next; (next = nextStarted()) != null; ) {
            opened.add(next.getComponent().getClassName());
        }
        assertTrue(opened.toString(), opened.contains(AgoraAVChatActivity.class.getName()));
    }

    @Test
    public void simulatedCallTipOpensTheRingingScreen() throws Exception {
        // The tip is pushed while a chat activity is in front; tip 2002 with AVChatType 2 is the
        // notice that is expected to start the ringing screen.
        start(AppointmentChatActivity.class, new Intent(app, AppointmentChatActivity.class));
        SystemTips.push(me, 2002, peer, "", "AVChatType", 2, "tappface", peer.appface);
        settle(500);
        Intent ring = nextStarted();
        assertNotNull(ring);
        assertEquals(SimulateCallActivity.class.getName(), ring.getComponent().getClassName());
        assertTrue(visibleTexts(start(SimulateCallActivity.class, ring)).contains("Alice"));
    }

    @Test
    public void inCallReportNeedsAReasonAndIsSentWithTheSnapshot() throws Exception {
        Calls.moderated(server).add(peer.uid);
        AgoraAVChatActivity a = connectedCall();
        a.findViewById(R.id.agora_avchat_calling_report).performClick();
        settle(1000);
        android.app.Dialog report = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming before a reason is picked only shows the select-type toast, and the dialog
        // stays open.
        report.findViewById(R.id.dialog_avchat_video_report_ok_btn).performClick();
        assertEquals(app.getString(R.string.report_select_type), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        androidx.recyclerview.widget.RecyclerView reasons = report.findViewById(R.id.dialog_avchat_video_report_recyclerview);
        // The list is measured and laid out by hand so that findViewHolderForAdapterPosition has
        // holders to return.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1000, 2000);
        assertEquals(5, reasons.getAdapter().getItemCount());
        // Position 1 is the second of the five reasons, and the server receives it as reason id 2.
        reasons.findViewHolderForAdapterPosition(1).itemView.performClick();
        report.findViewById(R.id.dialog_avchat_video_report_ok_btn).performClick();
        settle(2000);
        List<backend.Profile.Report> sent = server.state("reports", ArrayList::new);
        assertEquals(1, sent.size());
        assertEquals(peer.uid, sent.get(0).touid);
        assertEquals(2, sent.get(0).rid);
        // The report also stores one snapshot for Alice.
        assertEquals(1, Calls.snapshots(server).get(peer.uid).size());
        assertFalse(report.isShowing());
    }

    @Test
    public void inCallReportWhoseUploadFailsClosesTheLoadingDialogWithTheNetworkError() throws Exception {
        Calls.moderated(server).add(peer.uid);
        AgoraAVChatActivity a = connectedCall();
        // the report's snapshot upload gets no answer: the connection is dropped
        server.on("/user/add_report", r -> {
            throw new IllegalStateException("down");
        });
        a.findViewById(R.id.agora_avchat_calling_report).performClick();
        settle(1000);
        android.app.Dialog report = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView reasons = report.findViewById(R.id.dialog_avchat_video_report_recyclerview);
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1000, 2000);
        reasons.findViewHolderForAdapterPosition(1).itemView.performClick();
        report.findViewById(R.id.dialog_avchat_video_report_ok_btn).performClick();
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("the loading dialog shows while the report is sent", loading != report && loading.isShowing());
        // the call's own snapshot check comes round while the report is still being sent
        await(() -> server.calls.contains("/user/add_report"), 5000);
        AgoraAVChatManager.getInstance().takeSnapshot(null);
        await(() -> !loading.isShowing(), 15000);
        assertFalse("the loading dialog is closed", loading.isShowing());
        assertEquals(app.getString(R.string.fail_to_net), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Runs the app until {@code done} holds (up to {@code ms}): the call's checks run on its own clock. */
    static void await(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        // The condition is checked before each 100 ms settle, and the loop stops at the deadline
        // without failing, leaving callers to assert afterwards.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            settle(100);
        }
    }

    @Test
    public void snapshotCheckWarnsOfAReportedPeerUntilACheckIsClear() throws Exception {
        Calls.moderated(server).add(peer.uid);
        // One report of Alice by this user is on file, so the check warns but keeps the call
        // going.
        Calls.snapshots(server).put(peer.uid, new ArrayList<>(List.of("report/" + me.uid + "/1")));
        AgoraAVChatActivity a = connectedCall();
        android.view.View warning = a.findViewById(R.id.v_show_shadow);
        await(() -> warning.getVisibility() == android.view.View.VISIBLE, 5000);
        assertEquals(android.view.View.VISIBLE, warning.getVisibility());
        assertFalse(a.isFinishing());

        // the report is dropped: a later snapshot check is clear (they run in the first 3 s, then every 15 s)
        Calls.snapshots(server).clear();
        // Up to 20 s allows at least one full 15 s round after the clear.
        await(() -> warning.getVisibility() != android.view.View.VISIBLE, 20000);
        assertEquals(android.view.View.GONE, warning.getVisibility());
        assertFalse(AgoraAVChatManager.getInstance().isWarningShown());
        assertEquals(AgoraAVChatState.VIDEO, AgoraAVChatManager.getInstance().getState());
    }

    @Test
    public void snapshotCheckOfAPeerReportedTwiceHangsUpWithTheServersMessage() throws Exception {
        // MainActivity goes in front first and its started screens are drained, as in the
        // countdown test.
        start(MainActivity.class, new Intent(app, MainActivity.class));
        while (nextStarted() != null) {
            // what the main screen opened
        }
        Calls.moderated(server).add(peer.uid);
        // With two reports on file, the check hangs up and the server's message appears in a
        // confirm dialog.
        Calls.snapshots(server).put(peer.uid, new ArrayList<>(List.of("report/" + me.uid + "/1", "report/" + me.uid + "/2")));
        AgoraAVChatActivity a = connectedCall();
        await(a::isFinishing, 5000);
        assertTrue("the check hung up", a.isFinishing());
        assertEquals(AgoraAVChatState.INVALID, AgoraAVChatManager.getInstance().getState());
        android.app.Dialog told = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(told), told instanceof com.lanlarex.qy.base.view.dialog.ConfirmDialog);
        assertNotNull(com.lanlarex.qy.live.LiveTestSupport.findText(told.getWindow().getDecorView(),
                "This call was ended: it was reported again for breaking the rules"));
    }

    @Test
    public void inCallTranslateSwitchIsKeptAndReadBackInTheNextCall() throws Exception {
        AgoraAVChatActivity a = connectedCall();
        // The switch is stored on the server as a set of peers under this user's uid.
        a.findViewById(R.id.bt_translation).performClick();
        settle(1000);
        Map<Long, java.util.Set<Long>> kept = server.state("video_translates", HashMap::new);
        assertTrue(kept.get(me.uid).contains(peer.uid));
        a.findViewById(R.id.agora_chat_video_hangup).performClick();
        settle(2000);

        // A second call with the same peer reads the stored switch back, so the new call screen's
        // chat adapter starts with auto translate on.
        AgoraAVChatActivity next = calling(0);
        androidx.recyclerview.widget.RecyclerView chat = next.findViewById(R.id.msg_list_view);
        assertTrue(((com.lanlarex.qy.agora.adapter.AgoraVideoChatAdapter) chat.getAdapter()).getAutoTranslate());
    }

    @Test
    public void translationIsClosedWithoutVipAndTheTapOffersVip() throws Exception {
        AgoraAVChatActivity a = connectedCall();
        // With no vip level for this user, the tap opens the vip offer and the server records no
        // automatic translation.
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
        // Vip level 2 for this user makes the translate icon visible, and its tap turns automatic
        // translation on at the server.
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
        // A waiting type-2 room in which Alice calls this user, stored as rt-watch so the launch
        // below can refer to it by id.
        waiting.type = 2;
        Calls.rooms(server).put("rt-watch", waiting);
        int max = AgoraAVChatActivity.maxCallSeconds;
        // Shortens the countdown to 4 s, and the finally restores the static so that other tests
        // keep the full limit.
        AgoraAVChatActivity.maxCallSeconds = 4;
        try {
            AppointmentChatActivity host = start(AppointmentChatActivity.class, new Intent(app, AppointmentChatActivity.class));
            com.lanlarex.qy.bean.http.ImCheckResponse.ImCheck check = new com.lanlarex.qy.bean.http.ImCheckResponse.ImCheck();
            check.setRt_id("rt-watch");
            // Launches a call into rt-watch through the check, and the call screen it started is
            // taken from nextStarted.
            com.lanlarex.qy.agora.helper.AVChatLauncher.launchCall(String.valueOf(peer.uid), 100, 0, check, null);
            AgoraAVChatActivity a = start(AgoraAVChatActivity.class, nextStarted());
            // the countdown ticks once a second on its timer thread
            for (int i = 0; i < 30 && !a.isFinishing(); i++) {
                settle(500);
            }
            assertTrue("the countdown closed the call screen", a.isFinishing());
            settle(1000);
            // Running out marks the room refused and logs events 1 then 3, while the cancel test
            // below logs 1 then 2.
            assertEquals("refused", Calls.rooms(server).get("rt-watch").state);
            assertEquals(List.of("1", "3"), Calls.events(server, me.uid));
        } finally {
            AgoraAVChatActivity.maxCallSeconds = max;
        }
    }

    @Test
    public void cancelledRingingLogsTheCancelAndOpensNoCall() throws Exception {
        SimulateCallActivity ring = ringing();
        // Cancelling while the call rings finishes the screen, opens nothing and leaves no room on
        // the server.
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
        // This test adds no coins, so the accept opens the pay dialog and the server makes no
        // room.
        ring.findViewById(R.id.agora_avchat_bottom_receive).performClick();
        settle(1500);
        Intent next = awaitStarted();
        assertNotNull(next);
        assertEquals(PayDialogActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Calls.rooms(server).isEmpty());
    }

    @Test
    public void aGiftSentInTheCallIsPaidAndCreditsThePeer() throws Exception {
        // MainActivity goes in front first and its started screens are drained, as in the other
        // tests that check what the call opens.
        start(com.lanlarex.qy.main.activity.MainActivity.class, new Intent(app, com.lanlarex.qy.main.activity.MainActivity.class));
        while (nextStarted() != null) {
            // the screens of the start
        }
        AgoraAVChatActivity a = connectedCall();
        a.findViewById(R.id.agora_avchat_video_send_gift).performClick();
        android.app.Dialog panel = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Picks the gift by its label, Kiss at 50, which takes this user from 100 coins to 50 and
        // credits Alice's wallet 50.
        com.lanlarex.qy.live.LiveTestSupport.findText(panel.getWindow().getDecorView(), "Kiss 50").performClick();
        panel.findViewById(R.id.gift_dialog_send).performClick();
        settle(1000);
        assertEquals(50, Pay.coins(server, me.uid));
        assertEquals(50, Pay.wallet(server, peer.uid).bean);
        assertEquals("the panel shows the coins left", "50",
                ((android.widget.TextView) panel.findViewById(R.id.gift_dialog_coin)).getText().toString());
    }
}
