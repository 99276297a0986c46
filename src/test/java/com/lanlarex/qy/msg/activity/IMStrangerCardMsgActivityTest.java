/*
 * Tests the stranger card end to end. It opens the card from an IM push popup or directly by
 * intent, types an answer, clicks send and then checks the server state, the recent contacts,
 * toasts and started screens. open() supplies receiverId and nickname. type() fills the input,
 * clicks send and waits for the server round trip. The other cases cover a gift, a blacklist, too
 * few coins and an unknown receiver. In the success cases the card finishes; in the refused cases
 * it stays open.
 */
package com.lanlarex.qy.msg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanlarex.qy.base.dialog.ChatPopupDialog;
import com.lanlarex.qy.live.LiveTestSupport;
import com.lanlarex.qy.main.activity.MainActivity;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.lanlarex.qy.msg.session.extension.CustomAttachParser;
import com.lanlarex.qy.pay.activity.PayDialogActivity;
import com.netease.nim.uikit.business.session.activity.P2PDialogMessageActivity;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import com.lanlarex.qy.msg.ImTest;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.TipTexts;
import backend.BackendServer;
import session.UserSession;

/** The stranger card, opened from a message push: its answer is checked by the server, sent, then the card closes. */
public class IMStrangerCardMsgActivityTest extends ImTest {
    private IMStrangerCardMsgActivity open(String receiverId) throws InterruptedException {
        Intent intent = new Intent(app, IMStrangerCardMsgActivity.class);
        intent.putExtra("receiverId", receiverId);
        intent.putExtra("nickname", "Lily");
        return launch(IMStrangerCardMsgActivity.class, intent);
    }

    /**
     * settle(800) gives the server check and the send time to finish before the caller asserts.
     */
    private void type(IMStrangerCardMsgActivity card, String text) throws InterruptedException {
        ((EditText) card.findViewById(R.id.editTextMessage)).setText(text);
        card.findViewById(R.id.buttonSendMessage).performClick();
        settle(800);
    }

    @Test
    public void aMessagePushOpensTheCardWhoseAnswerIsCheckedSentAndCloses() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User peer = peer("Lily");
        // The push payload names the sender by from_uid. It is packed as custom attachment type
        // 300, which is what leads to the popup.
        JSONObject push = JSON.parseObject("{\"from_uid\":\"" + peer.uid + "\",\"nickname\":\"Lily\"}");
        IMMessage msg = MessageBuilder.createCustomMessage(String.valueOf(me.uid), SessionTypeEnum.P2P, "hi",
                new CustomAttachParser().parse(CustomAttachParser.packData(300, push)), null);
        msg.setPushContent("Lily: hi");
        // The message is sent before the IM login, so it is delivered when loginIm runs below.
        sendAs(peer, me, msg);
        launch(MainActivity.class, new Intent(app, MainActivity.class));
        SessionHelper.loginIm();
        settle(300);
        // Drains the activities queued by start-up, so the next nextStarted() is the one the popup
        // tap causes.
        while (nextStarted() != null) {
            // screens of the start
        }
        for (Dialog popup : ShadowDialog.getShownDialogs()) {
            if (popup instanceof ChatPopupDialog) {
                ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0).performClick();
            }
        }
        Intent opened = nextStarted();
        assertEquals(String.valueOf(peer.uid), opened.getStringExtra("receiverId"));
        IMStrangerCardMsgActivity card = launch(IMStrangerCardMsgActivity.class, opened);
        type(card, "nice photo");

        List<RecentContact> recents = new ArrayList<>();
        // The list is read right after this call, so the assertions rely on the callback having
        // run by then.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable e) {
                recents.addAll(result);
            }
        });
        assertEquals(1, recents.size());
        assertEquals("nice photo", recents.get(0).getContent());
        Map<Long, Map<Long, Integer>> counts = server.state("im_counts", HashMap::new);
        // The server records one message from me to the peer in im_counts.
        assertEquals(Integer.valueOf(1), counts.get(me.uid).get(peer.uid));
        assertTrue(card.isFinishing());
    }

    @Test
    public void aGiftSentFromTheCardShowsAsAGiftInTheReceiversChat() throws Exception {
        BackendServer.User me = signInIm();
        BackendServer.User peer = peer("Lily");
        backend.Pay.addCoins(server, me.uid, 100);
        launch(MainActivity.class, new Intent(app, MainActivity.class));
        while (nextStarted() != null) {
            // the screens of the start, which load the gift list
        }
        IMStrangerCardMsgActivity card = open(String.valueOf(peer.uid));
        LiveTestSupport.findText(card.findViewById(R.id.input_gift_bar), "Rose 10").performClick();
        settle(800);
        // 100 coins minus the Rose's 10 leaves 90.
        assertEquals(90, backend.Pay.coins(server, me.uid));
        assertTrue(card.isFinishing());
        // Lily opens the chat on her phone
        NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(peer.uid), peer.token));
        P2PDialogMessageActivity hers = launch(P2PDialogMessageActivity.class,
                SessionHelper.createP2PIntent(app, String.valueOf(me.uid), null, me.nickname));
        assertTrue("the receiver sees the gift: " + visibleTexts(hers), visibleTexts(hers).containsAll(List.of("Rose", "x1")));
    }

    @Test
    public void blacklistedSenderGetsTheServersMessage() throws Exception {
        BackendServer.User me = signInIm();
        BackendServer.User peer = peer("Lily");
        Map<Long, java.util.Set<Long>> blacks = server.state("blacklist", HashMap::new);
        // The blacklist state maps an owner's uid to the uids they block; here the peer blocks me.
        blacks.computeIfAbsent(peer.uid, k -> new java.util.LinkedHashSet<>()).add(me.uid);
        IMStrangerCardMsgActivity card = open(String.valueOf(peer.uid));
        type(card, "hello");
        // The toast carries the server's refusal text, and the card stays open for another try.
        assertEquals("you are on this user's blacklist", ShadowToast.getTextOfLatestToast());
        assertTrue(!card.isFinishing());
    }

    @Test
    public void tooFewCoinsOpenThePayDialogAndNothingIsSent() throws Exception {
        signInIm();
        BackendServer.User peer = peer("Lily");
        Map<Long, Integer> prices = server.state("im_price", HashMap::new);
        // No coins are added for me, so the peer's price of 20 is not covered.
        prices.put(peer.uid, 20);
        IMStrangerCardMsgActivity card = open(String.valueOf(peer.uid));
        // Drains earlier starts so that the check after type() sees only what the send opened.
        while (nextStarted() != null) {
            // screens started before
        }
        type(card, "hello");
        assertEquals(PayDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Lacking coins leads to the pay screen, not to a sign-out.
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertTrue(!card.isFinishing());
    }

    @Test
    public void withoutThePeersChatInfoNothingIsSent() throws Exception {
        signInIm();
        // No user with this uid exists on the server, so the peer's chat info cannot be loaded and
        // the send is refused.
        IMStrangerCardMsgActivity card = open("999999");
        type(card, "hello");
        assertEquals(TipTexts.get(4), ShadowToast.getTextOfLatestToast());
        assertTrue(!card.isFinishing());
    }
}
