/*
 * Checks that a promotion carries the content its type needs, and logs promotion events.
 * trackClick logs a click, then opens the promotion through PromotionLauncher with entrance
 * "detail" only when isValid passes.
 */
package com.valnezo.sdk.util;

import android.app.Activity;
import android.text.TextUtils;

import com.valnezo.promotion.Promotion;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.promotion.PromotionLauncher;

public final class PromotionUtils {
    private PromotionUtils() {
    }

    /** A promotion whose type has the content it needs. */
    public static boolean isValid(Promotion p) {
        if (p == null || p.type == null) {
            return false;
        }
        // Example: type page with an empty pageUrl fails, and any type outside the four listed is
        // invalid.
        switch (p.type) {
            case "page":
                return !TextUtils.isEmpty(p.pageUrl);
            case "app":
                return p.appInfo != null;
            case "popup":
                return p.popupInfo != null;
            case "video":
                return p.videoInfo != null;
            default:
                return false;
        }
    }

    public static void track(String guid, String action, String extra, String rootId) {
        // Always reports type page, whatever the promotion's type.
        SdkCore.trackPromotionEvent(guid, action, "page", extra, rootId);
    }

    /** Logs the click and opens the promotion; returns the guid the opened screen reports under. */
    public static String trackClick(Activity activity, Promotion p, String guid, String action, String extra, String rootId) {
        // The click is logged before the check, so invalid promotions are still counted; a null
        // promotion logs a null type.
        SdkCore.trackPromotionEvent(guid, action, p != null ? p.type : null, extra, rootId);
        if (isValid(p)) {
            PromotionLauncher.launch(activity, p, null, "detail", guid, rootId);
        }
        return guid;
    }
}
