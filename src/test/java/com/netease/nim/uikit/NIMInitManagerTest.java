/*
 * Exercises IM login and the app's handling of messages from the system account, on an in-process
 * IM. fromSystem switches the IM login to the system account, sends, logs out and optionally logs
 * back in, so the message arrives as real incoming traffic. tip builds custom system-tip
 * attachments whose tipsType selects the reaction the tests check: a toast, a top-up dialog or a
 * game invitation. A kick-out is raised directly on the IM. recents, visibleTexts and find read
 * the IM's recent contacts and a dialog's view tree. Started intents are drained before a dialog
 * button is tapped, so the asserted intent is the one that tap started.
 */
package com.netease.nim.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanlarex.qy.login.activity.EmailLoginActivity;
import com.lanlarex.qy.msg.ImTest;
import com.lanlarex.qy.msg.activity.OfficialMsgActivity;
import com.lanlarex.qy.msg.session.extension.CustomAttachParser;
import com.lanlarex.qy.msg.session.extension.CustomAttachmentType;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.qy.vicq.R;

import com.lanlarex.qy.login.activity.LoginActivity;
import com.netease.nimlib.session.InProcessIM;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import session.UserSession;

/** The IM set-up: IM login at the app's login, and the dispatch of the system's notices (account 911). */
public class NIMInitManagerTest extends ImTest {
    /**
     * The list is returned right after setCallback, so it holds the contacts only when the
     * callback runs within that call; otherwise it comes back empty.
     */
    private static List<RecentContact> recents() {
        List<RecentContact> out = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable e) {
                out.addAll(result);
            }
        });
        return out;
    }

    /** The system account 911 sends {@code msg} to {@code to} (logged in again afterwards when {@code back} is given). */
    private void fromSystem(BackendServer.User to, IMMessage msg, BackendServer.User back) {
        // The send happens while the system account is logged in. The logout then drops that
        // identity before the receiving user, if given, logs back in with their own token.
        NIMClient.getService(AuthService.class).login(new LoginInfo("911", "system"));
        NIMClient.getService(MsgService.class).sendMessage(msg, false);
        NIMClient.getService(AuthService.class).logout();
        if (back != null) {
            NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(back.uid), back.token));
        }
    }

    /**
     * Packs tipsType and the text into SYSTEM_TIPS JSON and parses it back with the app's own
     * parser, so the message carries the same attachment object an incoming tip would decode to.
     */
    private IMMessage tip(BackendServer.User to, int tipsType, String text) {
        JSONObject data = new JSONObject();
        data.put("tipsType", tipsType);
        data.put("msg", text);
        String json = CustomAttachParser.packData(CustomAttachmentType.SYSTEM_TIPS, data);
        return MessageBuilder.createCustomMessage(String.valueOf(to.uid), SessionTypeEnum.P2P, text,
                new CustomAttachParser().parse(json), null);
    }

    @Test
    public void emailLoginLogsIntoImAndReceivesWaitingMessages() throws Exception {
        // The user exists only on the backend, with email, password and a finished profile. A
        // peer's message is already waiting for them before any login happens.
        BackendServer.User me = server.newUser();
        me.email = "me@mail.test";
        me.password = "secret1";
        me.profileDone = true;
        sendTextAs(peer("Lily"), me, "waiting for you");

        EmailLoginActivity login = launch(EmailLoginActivity.class, new Intent(app, EmailLoginActivity.class));
        ((EditText) login.findViewById(R.id.login_phone_input)).setText("me@mail.test");
        ((EditText) login.findViewById(R.id.login_password_input)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        settle(1000);

        // A successful email login also logs into IM, and the waiting message shows as the single
        // recent contact with one unread.
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        List<RecentContact> recents = recents();
        assertEquals(1, recents.size());
        assertEquals("waiting for you", recents.get(0).getContent());
        assertEquals(1, recents.get(0).getUnreadCount());
    }

    @Test
    public void systemTextWithChatToIsCopiedIntoThatChat() throws Exception {
        BackendServer.User peer = peer("Lily");
        BackendServer.User me = signIn();
        // The message is addressed to the signed-in user, but chatTo in its remote extension names
        // the peer; the test expects the text copied, already read, into the chat with that peer.
        IMMessage msg = MessageBuilder.createTextMessage(String.valueOf(me.uid), SessionTypeEnum.P2P, "Lily liked your photo");
        Map<String, Object> ext = new HashMap<>();
        ext.put("chatTo", String.valueOf(peer.uid));
        msg.setRemoteExtension(ext);
        fromSystem(me, msg, me);
        settle(100);

        RecentContact chat = null;
        // Keeps the last contact whose id matches the peer; if none matches, chat stays null and
        // the assertions below fail with a NullPointerException.
        for (RecentContact r : recents()) {
            if (r.getContactId().equals(String.valueOf(peer.uid))) {
                chat = r;
            }
        }
        assertEquals("Lily liked your photo", chat.getContent());
        assertEquals(0, chat.getUnreadCount());
    }

    @Test
    public void noticeToastAndTopUpTip() throws Exception {
        BackendServer.User me = signIn();
        OfficialMsgActivity top = launch(OfficialMsgActivity.class, new Intent(app, OfficialMsgActivity.class));

        // tipsType 505 surfaces as a toast carrying the tip text.
        fromSystem(me, tip(me, 505, "Your gift arrived"), me);
        settle(100);
        assertEquals("Your gift arrived", ShadowToast.getTextOfLatestToast());

        // tipsType 511 shows a dialog with the tip text; its button opens PayActivity and closes
        // the dialog.
        fromSystem(me, tip(me, 511, "Your balance is low"), me);
        settle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your balance is low", ((TextView) dialog.findViewById(R.id.dialog_tip_content)).getText().toString());
        while (nextStarted() != null) {
            // screens started before
        }
        dialog.findViewById(R.id.dialog_image_button).performClick();
        assertEquals("com.lanlarex.qy.pay.activity.PayActivity", nextStarted().getComponent().getClassName());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void kickOutSignsOutAndLeadsToTheLoginScreen() throws Exception {
        signInIm();
        OfficialMsgActivity top = launch(OfficialMsgActivity.class, new Intent(app, OfficialMsgActivity.class));
        InProcessIM.get().kickOut(StatusCode.KICKOUT);
        settle(100);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(visibleTexts(dialog).contains(app.getString(R.string.im_account_kickout)));
        // The kick-out clears the app's session at once, before the dialog is confirmed;
        // confirming opens LoginActivity and finishes the screen that was on top.
        assertTrue(!UserSession.getInstance().isLoggedIn());
        while (nextStarted() != null) {
            // screens started before
        }
        find(dialog.getWindow().getDecorView(), app.getString(R.string.ok3)).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(top.isFinishing());
    }

    @Test
    public void gameTipInTheFullScreenChatOpensTheGameList() throws Exception {
        BackendServer.User me = signInIm();
        BackendServer.User peer = peer("Lily");
        P2PMessageActivity.start(app, String.valueOf(peer.uid), "Lily");
        // The intent issued by P2PMessageActivity.start is taken from the queue and launched, so
        // the full-screen chat runs as the app would open it.
        launch(P2PMessageActivity.class, nextStarted());

        // tipsType 515, arriving while the full-screen chat is open, shows an invitation dialog
        // whose button opens the full-screen game list.
        fromSystem(me, tip(me, 515, "Play a game with Lily?"), me);
        settle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog).contains("Play a game with Lily?"));
        find(dialog.getWindow().getDecorView(), app.getString(R.string.go_have_fun)).performClick();
        Intent games = nextStarted();
        assertEquals("com.lanlarex.qy.game.activity.FullScreenGameListActivity", games.getComponent().getClassName());
        assertTrue(!dialog.isShowing());
    }

    private static List<String> visibleTexts(Dialog d) {
        List<String> out = new ArrayList<>();
        // Gathers the text of every TextView under the dialog's decor view, depth-first in child
        // order; buttons count too, since they extend TextView.
        collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(android.view.View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static android.view.View find(android.view.View v, String text) {
        // The whole text must match exactly. The first match in depth-first order wins, and null
        // means no view carries that text.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
