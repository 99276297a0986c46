/*
 * A peer sends the signed-in user two custom attachments: a gift, and a comment on one of the
 * user's moments. Each attachment is packed to JSON by CustomAttachParser and parsed back before
 * it is sent. The test then opens the one-to-one chat with that peer and checks that the visible
 * texts of both rows appear. It also checks that clicking the moment card starts
 * DynamicDetailActivity. find walks the view tree to reach the TextView of the card so its
 * clickable ancestor can be tapped.
 */
package com.lanlarex.qy.msg.session.viewholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanlarex.qy.msg.ImTest;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.lanlarex.qy.msg.session.extension.CustomAttachParser;
import com.lanlarex.qy.msg.session.extension.CustomAttachmentType;
import com.netease.nim.uikit.business.session.activity.P2PDialogMessageActivity;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qy.vicq.R;

import org.junit.Test;

import java.util.List;

import backend.BackendServer;

/** The app's custom attachments travel as JSON and come back as their own rows in the chat. */
public class CustomMessageRowsTest extends ImTest {
    private void sendCustom(BackendServer.User from, BackendServer.User to, int type, JSONObject data, String text) {
        // The attachment is packed and then parsed again, so what is sent is whatever the parser
        // rebuilds from the JSON. The check therefore covers both directions of the format.
        String json = CustomAttachParser.packData(type, data);
        sendAs(from, to, MessageBuilder.createCustomMessage(String.valueOf(to.uid), SessionTypeEnum.P2P, text,
                new CustomAttachParser().parse(json), null));
    }

    @Test
    public void giftAndMomentCommentShowAsTheirRows() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User peer = peer("Lily");
        JSONObject gift = new JSONObject();
        gift.put("giftID", "7");
        gift.put("giftName", "Rose");
        gift.put("giftNum", 3);
        sendCustom(peer, me, CustomAttachmentType.GIFT, gift, "[gift]");
        JSONObject comment = new JSONObject();
        // The comment text sits in a nested bqmm object, and the moment sits in a nested dynamic
        // object.
        comment.put("bqmm", JSON.parseObject("{\"type\":0,\"content\":\"so cute\"}"));
        // The moment's uid is the signed-in user and iszan is true; with these the row is expected
        // to show the liked_your_moment string below.
        comment.put("dynamic", JSON.parseObject("{\"dynamic_id\":\"55\",\"uid\":\"" + me.uid
                + "\",\"type\":\"pic\",\"content\":\"My cat\",\"iszan\":true}"));
        sendCustom(peer, me, CustomAttachmentType.DYNAMIC_COMMENT, comment, "[comment]");
        // The app's own IM login comes after both messages are sent, so the chat opens with them
        // as received history.
        SessionHelper.loginIm();

        P2PDialogMessageActivity chat = launch(P2PDialogMessageActivity.class,
                SessionHelper.createP2PIntent(app, String.valueOf(peer.uid), null, peer.nickname));
        List<String> texts = visibleTexts(chat);
        assertTrue(texts.contains("Rose"));
        assertTrue(texts.contains("x3"));
        assertTrue(texts.contains("so cute"));
        assertTrue(texts.contains("My cat"));
        assertTrue(texts.contains(app.getString(R.string.liked_your_moment)));

        // Starts queued by launching the chat are drained here, so the next nextStarted call
        // returns the intent that the card click produces.
        while (nextStarted() != null) {
            // screens started before
        }
        View card = find(chat.getWindow().getDecorView(), "My cat");
        // The text view itself has no listener. The climb stops at the nearest ancestor that has
        // one, which is the card row.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        assertEquals("com.lanlarex.qy.dynamic.activity.DynamicDetailActivity", nextStarted().getComponent().getClassName());
    }

    /**
     * Depth-first, pre-order search that compares the whole text exactly and returns the first
     * match. It returns null when no TextView in the subtree carries the text.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
