package com.lanlarex.qy.msg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.lanlarex.qy.msg.ImTest;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.TipTexts;
import backend.BackendServer;

/** The stranger card's private message: checked by the server, sent, then the card closes. */
public class IMStrangerCardMsgActivityTest extends ImTest {
    private IMStrangerCardMsgActivity open(String receiverId) throws InterruptedException {
        Intent intent = new Intent(app, IMStrangerCardMsgActivity.class);
        intent.putExtra("receiverId", receiverId);
        intent.putExtra("nickname", "Lily");
        return launch(IMStrangerCardMsgActivity.class, intent);
    }

    private void type(IMStrangerCardMsgActivity card, String text) throws InterruptedException {
        ((EditText) card.findViewById(R.id.editTextMessage)).setText(text);
        card.findViewById(R.id.buttonSendMessage).performClick();
        settle(800);
    }

    @Test
    public void messageIsCheckedSentAndTheCardCloses() throws Exception {
        BackendServer.User me = signInIm();
        BackendServer.User peer = peer("Lily");
        IMStrangerCardMsgActivity card = open(String.valueOf(peer.uid));
        type(card, "nice photo");

        List<RecentContact> recents = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable e) {
                recents.addAll(result);
            }
        });
        assertEquals(1, recents.size());
        assertEquals("nice photo", recents.get(0).getContent());
        Map<Long, Map<Long, Integer>> counts = server.state("im_counts", HashMap::new);
        assertEquals(Integer.valueOf(1), counts.get(me.uid).get(peer.uid));
        assertTrue(card.isFinishing());
    }

    @Test
    public void blacklistedSenderGetsTheServersMessage() throws Exception {
        BackendServer.User me = signInIm();
        BackendServer.User peer = peer("Lily");
        Map<Long, java.util.Set<Long>> blacks = server.state("blacklist", HashMap::new);
        blacks.computeIfAbsent(peer.uid, k -> new java.util.LinkedHashSet<>()).add(me.uid);
        IMStrangerCardMsgActivity card = open(String.valueOf(peer.uid));
        type(card, "hello");
        assertEquals("you are on this user's blacklist", ShadowToast.getTextOfLatestToast());
        assertTrue(!card.isFinishing());
    }

    @Test
    public void withoutThePeersChatInfoNothingIsSent() throws Exception {
        signInIm();
        IMStrangerCardMsgActivity card = open("999999");
        type(card, "hello");
        assertEquals(TipTexts.get(4), ShadowToast.getTextOfLatestToast());
        assertTrue(!card.isFinishing());
    }
}
