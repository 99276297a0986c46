package com.lanlarex.qy.msg.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.msg.session.extension.CustomAttachParser;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.activity.P2PDialogMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;

import im.ImUserCache;
import session.UserSession;

/** Opens one-to-one chats and holds the chat set-up (custom attachment parser, input customization). */
public final class SessionHelper {
    private static SessionCustomization p2pCustomization;

    private SessionHelper() {
    }

    /** Registers the parser of the app's custom attachments with the IM service and logs a saved session in. */
    public static void init() {
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        loginIm();
    }

    /** Logs the app's user into the IM service (account = uid, token = session token) when a session exists. */
    public static void loginIm() {
        UserSession session = UserSession.getInstance();
        if (session.isLoggedIn()) {
            NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(session.getUid()), session.getToken()));
        }
    }

    public static synchronized SessionCustomization getCustomization() {
        if (p2pCustomization == null) {
            p2pCustomization = new SessionCustomization();
            p2pCustomization.actions = new ArrayList<>();
        }
        return p2pCustomization;
    }

    public static void startP2PChat(Context context, String account, SessionCustomization customization, String nickname) {
        ImUserCache.getInstance().setNickname(account, nickname);
        P2PDialogMessageActivity.start(context, account, null, nickname, null);
    }

    public static void startP2PChat(Context context, int account, SessionCustomization customization, String nickname) {
        startP2PChat(context, String.valueOf(account), customization, nickname);
    }

    /** Opens the chat and starts an audio or video call in it at once. */
    public static void startP2PChatWithAVType(Context context, String account, SessionCustomization customization,
                                              String nickname, AgoraAVChatType type) {
        ImUserCache.getInstance().setNickname(account, nickname);
        P2PDialogMessageActivity.start(context, account, null, nickname, type);
    }

    public static Intent createP2PIntent(Context context, String account, SessionCustomization customization, String nickname) {
        ImUserCache.getInstance().setNickname(account, nickname);
        Intent intent = new Intent(context, P2PDialogMessageActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("nickName", nickname);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent buildChatIntent(Context context, String account, SessionCustomization customization, String nickname) {
        return createP2PIntent(context, account, customization, nickname);
    }

    public static Intent buildChatIntent(Context context, int account, SessionCustomization customization, String nickname) {
        return createP2PIntent(context, String.valueOf(account), customization, nickname);
    }

    /** Deletes the local history of the chat with {@code account}. */
    public static void clearHistory(String account) {
        NIMClient.getService(MsgService.class).clearChattingHistory(account, SessionTypeEnum.P2P);
    }
}
