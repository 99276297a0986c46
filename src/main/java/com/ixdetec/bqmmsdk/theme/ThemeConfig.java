package com.ixdetec.bqmmsdk.theme;

import android.content.Context;
import android.content.res.Resources;

import com.ixdetec.bqmmsdk.core.SdkManager;

/**
 * Theme of the emoji SDK: the host app may override a colour, text or text size by defining a
 * resource of the key's name (color, string, dimen); otherwise the given default applies.
 */
public final class ThemeConfig {
    private ThemeConfig() {
    }

    private static int id(String key, String type) {
        Context c = SdkManager.getInstance().getContext();
        return c != null ? c.getResources().getIdentifier(key, type, c.getPackageName()) : 0;
    }

    public static int getColor(String key, int fallback) {
        int id = id(key, "color");
        try {
            return id != 0 ? SdkManager.getInstance().getContext().getResources().getColor(id) : fallback;
        } catch (Resources.NotFoundException e) {
            return fallback;
        }
    }

    public static String getText(String key, String fallback) {
        int id = id(key, "string");
        try {
            return id != 0 ? SdkManager.getInstance().getContext().getString(id) : fallback;
        } catch (Resources.NotFoundException e) {
            return fallback;
        }
    }

    public static int getTextSize(String key, int fallback) {
        int id = id(key, "dimen");
        try {
            return id != 0 ? SdkManager.getInstance().getContext().getResources().getDimensionPixelSize(id) : fallback;
        } catch (Resources.NotFoundException e) {
            return fallback;
        }
    }
}
