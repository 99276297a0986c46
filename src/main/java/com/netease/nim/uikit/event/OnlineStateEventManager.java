package com.netease.nim.uikit.event;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

/** Follows the IM account's online status so the chat screens can tell whether messages can go out now. */
public final class OnlineStateEventManager {
    private static volatile StatusCode status = StatusCode.UNLOGIN;
    private static boolean started;

    private OnlineStateEventManager() {
    }

    public static synchronized void init() {
        if (started) {
            return;
        }
        started = true;
        status = NIMClient.getStatus();
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(code -> status = code, true);
    }

    public static boolean isOnline() {
        return status == StatusCode.LOGINED;
    }

    public static StatusCode getStatus() {
        return status;
    }
}
