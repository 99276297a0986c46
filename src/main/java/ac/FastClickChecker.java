package ac;

import android.os.SystemClock;

/** Tells repeated taps apart: a tap within 800 ms of the last accepted one is a fast click. */
public final class FastClickChecker {
    private static final long MIN_INTERVAL_MS = 800;
    private static long lastClick;

    private FastClickChecker() {
    }

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < MIN_INTERVAL_MS) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
