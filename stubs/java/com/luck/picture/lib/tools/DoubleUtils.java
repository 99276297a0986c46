/*
 * Stand-in for PictureSelector 2.x's tools.DoubleUtils (the served v3 has only
 * utils.DoubleUtils.isFastDoubleClick): tells a repeated tap within two seconds.
 */
package com.luck.picture.lib.tools;

import android.os.SystemClock;

public final class DoubleUtils {
    private static final long TWO_SECONDS = 2000;
    private static long lastClick;

    private DoubleUtils() {
    }

    /** True when the previous call was less than two seconds ago. */
    public static synchronized boolean isFastDouble2sClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClick != 0 && now - lastClick < TWO_SECONDS;
        lastClick = now;
        return fast;
    }
}
