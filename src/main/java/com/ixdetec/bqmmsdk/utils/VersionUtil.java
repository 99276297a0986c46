/*
 * Tells whether the device runs at least Honeycomb or at least KitKat.
 */
package com.ixdetec.bqmmsdk.utils;

import android.os.Build;

final class VersionUtil {
    private VersionUtil() {
    }

    static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
