// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.report.time.ReportClock): the clock of the SDK's reports,
// wall-clock ms, or ms since boot when {@code wall} is false.
package com.netease.nimlib.report.time;

import android.os.SystemClock;

public final class ReportClock {
    private ReportClock() {
    }

    public static long currentTime(boolean wall) {
        return wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
    }
}
