/*
 * The peer logs into the IM SDK with its own account and sends a sticker attachment whose code
 * "[meow]" is encoded by SessionCodec. The peer then logs out, and the app logs back in as the
 * signed-in user. The chat that SessionHelper.startP2PChat asks for is launched from the intent it
 * started and laid out at 720x1280. stickers then collects the shown DTStoreMessageView rows.
 * Exactly one must appear, with its text decoded back to "[meow]" and attached to a parent row.
 */
package com.lanlarex.qy.msg.session.viewholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.bqmm.BQMMContent;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.lanlarex.qy.msg.session.extension.BQMMValneZoAttachment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.valnezo.store.session.SessionCodec;
import com.valnezo.store.widget.DTStoreMessageView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** A sticker message from the store keyboard, received in a one-to-one chat. */
public class StickerMessageTest extends AppTest {

    /**
     * Collects depth-first into out and adds only views whose isShown is true; hidden recycled
     * rows are skipped. It returns the same list, so a fresh list can be passed inline.
     */
    static List<DTStoreMessageView> stickers(View v, List<DTStoreMessageView> out) {
        if (v instanceof DTStoreMessageView && v.isShown()) {
            out.add((DTStoreMessageView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                stickers(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void aReceivedStickerShowsInTheChatAsItsCode() throws Exception {
        BackendServer.User me = signIn();
        BackendServer.User peer = server.newUser();
        // The peer picks a sticker on the keyboard: its code travels encoded (SessionCodec).
        NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(peer.uid), peer.token));
        BQMMValneZoAttachment attachment = new BQMMValneZoAttachment();
        attachment.setBQMMContent(new BQMMContent(1, new SessionCodec("[meow]", null).encode()));
        IMMessage message = MessageBuilder.createCustomMessage(String.valueOf(me.uid), SessionTypeEnum.P2P,
                "[sticker]", attachment, null);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        // Logging the peer out before loginIm leaves the app's session on the receiving user, so
        // the message arrives as incoming.
        NIMClient.getService(AuthService.class).logout();
        SessionHelper.loginIm();

        SessionHelper.startP2PChat(app, String.valueOf(peer.uid), null, "Peer");
        // startP2PChat chooses the chat activity itself. The class is therefore read from the
        // started intent, not named here, and then cast unchecked for launch.
        Intent chat = nextStarted();
        @SuppressWarnings("unchecked")
        Activity screen = launch((Class<Activity>) Class.forName(chat.getComponent().getClassName()), chat);
        View root = screen.getWindow().getDecorView();
        // A fixed 720x1280 measure and layout of the decor view makes the message list bind its
        // rows, so the sticker view exists to be found.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        List<DTStoreMessageView> shown = stickers(root, new ArrayList<>());
        // The failure message lists the visible texts, which shows what the chat rendered instead.
        assertEquals("one sticker row: " + visibleTexts(screen), 1, shown.size());
        assertEquals("[meow]", shown.get(0).getText().toString());
        // A non-null parent shows the sticker view sits inside a row, not detached.
        assertNotNull(shown.get(0).getParent());
    }
}
