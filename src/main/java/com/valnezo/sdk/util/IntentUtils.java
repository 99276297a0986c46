/*
 * Starts an ACTION_VIEW intent for a link in a new task and logs openapp_suc or openapp_fail for
 * the promotion.
 */
package com.valnezo.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.valnezo.sdk.SdkCore;

public final class IntentUtils {
    private IntentUtils() {
    }

    /** Opens a non-web link (an app's deep link); logs whether an app took it. */
    public static boolean openApp(Activity activity, String url, String guid, String rootId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the target app run in its own task, apart from the caller's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            SdkCore.trackPromotionEvent(guid, "openapp_suc", "app", null, rootId);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            SdkCore.trackPromotionEvent(guid, "openapp_fail", "app", null, rootId);
            return false;
        }
    }
}
