/*
 * A process-wide singleton that holds the signed-in user's profile object, an auth state and two
 * real-person verification ints. Its fields are volatile, so a write on one thread is seen by
 * readers on others. setUserInfo copies the verification values out of the profile, and the
 * verification setters write back into it, which keeps both in step. getConfig builds a fresh
 * Config view over the session's config store on each call, so its getters see the store's current
 * values.
 */
package com.lanlarex.qy.common.constant;

import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;

import prefs.PreferenceStore;
import session.UserSession;

/**
 * The own profile as last loaded (setUserInfo / setUserRoom), its verification state, and the
 * server config values (read from the session's config store, keys "screenshot_flg",
 * "getPhoneGuideUrl", "verify_limit").
 */
public final class AppConfig2 {
    private static final AppConfig2 INSTANCE = new AppConfig2();

    private volatile ToUserRoomInfoResponse.ToUserRoom currentUser;
    private volatile int authState;
    private volatile int realPersonComplete;
    private volatile int realPersonVerify;

    /** Config values from the server. */
    public static final class Config {
        private final PreferenceStore store;

        Config(PreferenceStore store) {
            this.store = store;
        }

        /** Above 0: screenshots of calls are blocked. */
        public int getScreenshot_flg() {
            return store.get("screenshot_flg", 0);
        }

        public String getPhoneGuideUrl() {
            return store.get("getPhoneGuideUrl", "");
        }
    }

    private AppConfig2() {
    }

    public static AppConfig2 getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return new Config(UserSession.getInstance().getConfig());
    }

    public ToUserRoomInfoResponse.ToUserRoom getCurrentUser() {
        return currentUser;
    }

    public void setUserInfo(ToUserRoomInfoResponse.ToUserRoom user) {
        currentUser = user;
        if (user != null) {
            // The values are copied only for a non-null user. Passing null clears currentUser but
            // keeps the last verification values.
            realPersonVerify = user.getRealpersonverify();
            realPersonComplete = user.getRealpersoncomplete();
        }
    }

    public void setUserRoom(ToUserRoomInfoResponse.ToUserRoom user) {
        setUserInfo(user);
    }

    public int getAuthState() {
        return authState;
    }

    public void setAuthState(int state) {
        authState = state;
    }

    public void setRealPersonComplete(int v) {
        realPersonComplete = v;
        // The value is mirrored into the profile so that a later reader of getCurrentUser sees the
        // same value; with no profile, only the field changes.
        if (currentUser != null) {
            currentUser.setRealpersoncomplete(v);
        }
    }

    public int getRealPersonComplete() {
        return realPersonComplete;
    }

    public void setRealPersonVerify(int v) {
        realPersonVerify = v;
        if (currentUser != null) {
            currentUser.setRealpersonverify(v);
        }
    }

    public boolean isVerified() {
        // This compares with YES, whose value is 1, so 0 or any other value, including a field
        // that was never set, counts as not verified.
        return realPersonVerify == AppConstants.RealPersonVerify.YES.getValue();
    }

    /** Whether the server requires verification before some profile edits. */
    public boolean isVerifyLimitEnabled() {
        return UserSession.getInstance().getConfig().get("verify_limit", 0) == 1;
    }
}
