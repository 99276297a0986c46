/*
 * Static helpers that post work to a handler on the main looper; they can be called from any
 * thread.
 */
package thread;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public final class UiThread {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UiThread() {
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    /**
     * The delay counts from the post; the task then runs on the main thread no earlier than that.
     */
    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }
}
