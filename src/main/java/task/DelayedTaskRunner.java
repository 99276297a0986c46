package task;

import android.os.Handler;
import android.os.Looper;

/** Runs tasks on the main thread, now or after a delay; cancel() drops a pending one. */
public final class DelayedTaskRunner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DelayedTaskRunner() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    public static void cancel(Runnable r) {
        MAIN.removeCallbacks(r);
    }
}
