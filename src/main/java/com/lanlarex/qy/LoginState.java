package com.lanlarex.qy;

import android.app.Activity;

import com.lanlarex.qy.main.activity.MainActivity;

import session.UserSession;

/** Questions about the signed-in state that several screens ask. */
public final class LoginState {
    private LoginState() {
    }

    public static boolean isLoggedIn() {
        return UserSession.getInstance().isLoggedIn();
    }

    /**
     * Popups of the main screen may show only for a signed-in user while the app is in the
     * foreground with the main screen on top (not over a call or another screen).
     */
    public static boolean canShowDialog() {
        if (!isLoggedIn() || !VicqApplication.active) {
            return false;
        }
        Activity current = ActivityTracker.getCurrentActivity();
        return current instanceof MainActivity && !current.isFinishing();
    }
}
