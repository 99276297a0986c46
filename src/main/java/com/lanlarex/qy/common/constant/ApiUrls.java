package com.lanlarex.qy.common.constant;

import android.content.Context;
import android.text.TextUtils;

import com.qy.vicq.R;

import dd.AppContext;

/**
 * Turns a backend path ("/user/wallet") into an absolute URL. The base URL is a setting:
 * SharedPreferences file "app_settings", key "api_base_url"; when unset, the string resource
 * R.string.api_base_url. It is read on every call, so a change applies at once.
 */
public final class ApiUrls {
    public static final String PREFS_FILE = "app_settings";
    public static final String KEY_BASE_URL = "api_base_url";

    private ApiUrls() {
    }

    /** The base URL, always ending with "/". */
    public static String getBaseUrl() {
        Context context = AppContext.getContext();
        String base = null;
        if (context != null) {
            base = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null);
            if (TextUtils.isEmpty(base)) {
                base = context.getString(R.string.api_base_url);
            }
        }
        if (TextUtils.isEmpty(base)) {
            base = "http://127.0.0.1:8080/";
        }
        return base.endsWith("/") ? base : base + "/";
    }

    public static String getUrl(String path) {
        if (path == null) {
            path = "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return getBaseUrl() + path;
    }

    public static String buildUrl(String path) {
        return getUrl(path);
    }

    public static String url(String path) {
        return getUrl(path);
    }

    public static String build(String path) {
        return getUrl(path);
    }

    public static String fullUrl(String path) {
        return getUrl(path);
    }

    public static String a(String path) {
        return getUrl(path);
    }

    /** Multipart image upload target (field "file"). */
    public static String getUploadUrl() {
        return getUrl("/upload/image");
    }

    /** Gift icon (static picture) by gift id. */
    public static String getGiftIcon(int giftId) {
        return getUrl("/static/gift/icon/" + giftId + ".png");
    }

    public static String giftIconUrl(Integer giftId) {
        return getGiftIcon(giftId == null ? 0 : giftId);
    }

    public static String getGiftPic(String itemId) {
        return getUrl("/static/gift/icon/" + itemId + ".png");
    }

    /** Large gift picture by gift id. */
    public static String getGiftImageUrl(int giftId) {
        return getUrl("/static/gift/image/" + giftId + ".png");
    }
}
