// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.util.TimeUtil): wall-clock and since-boot times in ms.
package com.netease.nimlib.util;

import android.os.SystemClock;

public final class TimeUtil {
    private TimeUtil() {
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long elapsedTime() {
        return SystemClock.elapsedRealtime();
    }
}
