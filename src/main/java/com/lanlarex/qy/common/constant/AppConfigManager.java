package com.lanlarex.qy.common.constant;

import session.UserSession;

/** App-wide values the server reports about the signed-in user, kept in the user's settings store. */
public class AppConfigManager {
    private static final AppConfigManager INSTANCE = new AppConfigManager();

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    /** Stores the real-person verification completion value from /v1-1/user/verify. */
    public void setRealPersonComplete(int complete) {
        UserSession.getInstance().getPreferences().put("realpersoncomplete", complete);
    }
}
