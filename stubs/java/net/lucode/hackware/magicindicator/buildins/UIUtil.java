/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served from a Maven
 * repository here): only the members this app calls, written from its callers.
 */
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

/** dp to px. */
public final class UIUtil {
    private UIUtil() {
    }

    public static int dip2px(Context context, double dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
