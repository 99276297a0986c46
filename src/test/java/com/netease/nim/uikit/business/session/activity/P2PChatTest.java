/*
 * Drives the one-to-one chat screen through the intent SessionHelper builds, against the
 * in-process IM and the fake backend. type() enters text and taps send, and history() reads the
 * stored messages back from the IM. Server state maps for message counts, per-peer prices, coins
 * and wallets show what the backend charged. giftFromTheRow starts the main screen first, then
 * opens the chat and taps a gift-bar chip by its label. Each test signs in to IM before it opens a
 * chat.
 */
package com.netease.nim.uikit.business.session.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.lanlarex.qy.msg.ImTest;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.qy.vicq.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The one-to-one chat opened through SessionHelper: sending, receiving, the balance check. */
public class P2PChatTest extends ImTest {
    private P2PDialogMessageActivity open(BackendServer.User peer) throws InterruptedException {
        // Builds the chat intent the way the app does, with the peer uid as the account, null as
        // the third argument and the peer's nickname.
        Intent intent = SessionHelper.createP2PIntent(app, String.valueOf(peer.uid), null, peer.nickname);
        return launch(P2PDialogMessageActivity.class, intent);
    }

    private void type(P2PDialogMessageActivity chat, String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
        chat.findViewById(R.id.buttonSendMessage).performClick();
        // The 800 ms settle lets the send and its server round trip finish before the caller
        // checks the screen, the history or the server state.
        settle(800);
    }

    private List<IMMessage> history(BackendServer.User peer) {
        // An empty message for the peer's P2P session anchors the query, which reads up to 50
        // messages; the list is returned right after setCallback, so it is filled only if the
        // callback runs within that call.
        IMMessage anchor = MessageBuilder.createEmptyMessage(String.valueOf(peer.uid), SessionTypeEnum.P2P, 0);
        List<IMMessage> out = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 50, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable e) {
                        out.addAll(result);
                    }
                });
        return out;
    }

    @Test
    public void sentTextIsStoredShownAndCharged() throws Exception {
        BackendServer.User peer = peer("Lily");
        BackendServer.User me = signInIm();
        P2PDialogMessageActivity chat = open(peer);
        type(chat, "hello there");

        assertTrue(visibleTexts(chat).contains("hello there"));
        // After a send the input is cleared and the message is stored once. im_counts keeps
        // message counts per sender and then per peer, here 1 from the user to the peer.
        assertEquals("", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());
        List<IMMessage> stored = history(peer);
        assertEquals(1, stored.size());
        assertEquals("hello there", stored.get(0).getContent());
        Map<Long, Map<Long, Integer>> counts = server.state("im_counts", HashMap::new);
        assertEquals(Integer.valueOf(1), counts.get(me.uid).get(peer.uid));
    }

    @Test
    public void incomingTextShowsInTheOpenChat() throws Exception {
        BackendServer.User peer = peer("Lily");
        BackendServer.User me = signInIm();
        P2PDialogMessageActivity chat = open(peer);
        IMMessage msg = MessageBuilder.createTextMessage(String.valueOf(me.uid), SessionTypeEnum.P2P, "are you there?");
        sendAs(peer, me, msg);
        // After sendAs, the IM is logged in again through SessionHelper before settling; the open
        // chat is expected to list the text without being reopened.
        SessionHelper.loginIm();
        settle(300);
        assertTrue(visibleTexts(chat).contains("are you there?"));
    }

    @Test
    public void messageAboveTheBalanceOpensRechargeAndIsNotSent() throws Exception {
        BackendServer.User peer = peer("Lily");
        signInIm();
        Map<Long, Integer> prices = server.state("im_price", HashMap::new);
        // Sets this peer's price to 20 under "im_price", keyed by the peer's uid; the send is then
        // expected to be refused, with nothing stored.
        prices.put(peer.uid, 20);
        P2PDialogMessageActivity chat = open(peer);
        type(chat, "pricey");

        assertTrue(history(peer).isEmpty());
        Intent next;
        String started = null;
        // Keeps only the last started screen, since other intents may be queued before it; the
        // recharge dialog must be the final one.
        while ((next = nextStarted()) != null) {
            started = next.getComponent().getClassName();
        }
        assertEquals("com.lanlarex.qy.pay.activity.PayDialogActivity", started);
    }

    /** The chat with peer, opened after the main screen has loaded the gift list; taps the gift row's chip. */
    private P2PDialogMessageActivity giftFromTheRow(BackendServer.User peer, String chip) throws Exception {
        launch(com.lanlarex.qy.main.activity.MainActivity.class, new Intent(app, com.lanlarex.qy.main.activity.MainActivity.class));
        // Discards the startup intents, so a test reading nextStarted() afterwards sees only what
        // the gift tap started.
        while (nextStarted() != null) {
            // the screens of the start
        }
        P2PDialogMessageActivity chat = open(peer);
        // Finds the chip inside the gift bar by its exact label, such as "Rose 10", and taps it.
        com.lanlarex.qy.live.LiveTestSupport.findText(chat.findViewById(R.id.input_gift_bar), chip).performClick();
        settle(800);
        return chat;
    }

    @Test
    public void aGiftFromTheGiftRowIsPaidAndCreditsThePeer() throws Exception {
        BackendServer.User peer = peer("Lily");
        BackendServer.User me = signInIm();
        backend.Pay.addCoins(server, me.uid, 100);
        giftFromTheRow(peer, "Rose 10");
        assertEquals("Sent", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // 100 coins minus 10 for a Rose leaves 90, and the peer's wallet gains 10 beans.
        assertEquals(90, backend.Pay.coins(server, me.uid));
        assertEquals(10, backend.Pay.wallet(server, peer.uid).bean);
    }

    @Test
    public void aGiftSentInTheChatShowsAsAGiftOnBothSides() throws Exception {
        BackendServer.User peer = peer("Lily");
        BackendServer.User me = signInIm();
        backend.Pay.addCoins(server, me.uid, 100);
        P2PDialogMessageActivity chat = giftFromTheRow(peer, "Rose 10");
        assertTrue("the sender sees the gift: " + visibleTexts(chat), visibleTexts(chat).containsAll(List.of("Rose", "x1")));
        // Finishing the sender's chat and logging the IM in as the peer lets the same process open
        // the conversation from the receiving side.
        chat.finish();
        // Lily opens the chat on her phone
        NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService.class)
                .login(new com.netease.nimlib.sdk.auth.LoginInfo(String.valueOf(peer.uid), peer.token));
        P2PDialogMessageActivity hers = open(me);
        assertTrue("the receiver sees the gift: " + visibleTexts(hers), visibleTexts(hers).containsAll(List.of("Rose", "x1")));
    }

    @Test
    public void aGiftAboveTheBalanceOpensThePayDialogAndTakesNothing() throws Exception {
        BackendServer.User peer = peer("Lily");
        BackendServer.User me = signInIm();
        backend.Pay.addCoins(server, me.uid, 40);
        // With 40 coins a 50-coin gift cannot be paid, so the pay dialog opens, both balances stay
        // as they were and nothing reaches the chat history.
        giftFromTheRow(peer, "Kiss 50");
        assertEquals("com.lanlarex.qy.pay.activity.PayDialogActivity", nextStarted().getComponent().getClassName());
        assertEquals(40, backend.Pay.coins(server, me.uid));
        assertEquals(0, backend.Pay.wallet(server, peer.uid).bean);
        assertTrue("no gift reaches the chat", history(peer).isEmpty());
    }

    @Test
    public void theRegisterBonusGoesToTheBackpackWhoseGiftIsSentWithoutCoins() throws Exception {
        BackendServer.User peer = peer("Lily");
        BackendServer.User me = signInIm();
        // The test user gets a skill and a face picture on the server before the main screen
        // starts.
        me.skills.add(1);
        me.appface = server.baseUrl() + "face.png";
        launch(com.lanlarex.qy.main.activity.MainActivity.class, new Intent(app, com.lanlarex.qy.main.activity.MainActivity.class));
        settle(1500);
        // the register bonus asks the server a moment after the start; the next start fetches the backpack
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        settle(800);
        // The bonus shows as "Rose x3" in the gift bar; sending one uses no coins, leaves 0 coins
        // and relabels the chip "Rose x2".
        P2PDialogMessageActivity chat = giftFromTheRow(peer, "Rose x3");
        assertEquals("Sent", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.Pay.coins(server, me.uid));
        assertTrue(com.lanlarex.qy.live.LiveTestSupport.findText(chat.findViewById(R.id.input_gift_bar), "Rose x2") != null);
    }

    @Test
    public void backLeavesTheChat() throws Exception {
        signInIm();
        P2PDialogMessageActivity chat = open(peer("Lily"));
        // A back press on the chat finishes the activity directly.
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }
}
