/*
 * Keeps a single boolean flag in a private preferences file opened through the application
 * context, so any screen can read or toggle it without an activity.
 */
package com.netease.nim.uikit.business.preference;

import android.content.Context;
import android.content.SharedPreferences;

import dd.AppContext;

/** The chat's local settings: voice messages through the earpiece (true) or the speaker. */
public final class UserPreferences {
    private static final String FILE = "nim_user_preferences";
    private static final String KEY_EAR_PHONE_MODE = "KEY_EAR_PHONE_MODE";

    private UserPreferences() {
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean isEarPhoneModeEnable() {
        return prefs().getBoolean(KEY_EAR_PHONE_MODE, false);
    }

    public static void setEarPhoneModeEnable(boolean enable) {
        // apply() writes to disk in the background, but a read made right after still returns the
        // new value.
        prefs().edit().putBoolean(KEY_EAR_PHONE_MODE, enable).apply();
    }
}
