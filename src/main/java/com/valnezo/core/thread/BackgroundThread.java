/*
 * Runs SDK background work on one dedicated HandlerThread, started once when the class loads.
 * Callers either post one-off work or schedule a repeating job per Task kind. schedule keeps at
 * most one live runnable per kind; each run re-posts itself after the interval currently set for
 * its kind, so setInterval changes apply from the next cycle. The two maps are guarded by the
 * class lock.
 */
package com.valnezo.core.thread;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.EnumMap;

/** The SDK's single worker thread: its handler, and tasks repeated at an interval per kind. */
public final class BackgroundThread {
    public enum Task {
        CONFIG_FETCHING, AD_CONFIG_FETCHING, WHITELIST_SYNC, EVENT_UPLOAD, STORE_EVENT_UPLOAD
    }

    public static final HandlerThread thread;
    public static final Handler handler;
    private static final EnumMap<Task, Long> intervals = new EnumMap<>(Task.class);
    private static final EnumMap<Task, Runnable> scheduled = new EnumMap<>(Task.class);

    static {
        thread = new HandlerThread("valnezo-worker");
        thread.start();
        // Bound to the worker's looper, so everything posted through it runs on that single thread
        // in order.
        handler = new Handler(thread.getLooper());
    }

    private BackgroundThread() {
    }

    public static void post(Runnable r) {
        handler.post(r);
    }

    public static void runOnThread(Runnable r) {
        // Already on the worker, the task runs inline instead of being queued behind other
        // messages.
        if (android.os.Looper.myLooper() == thread.getLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public static synchronized void setInterval(Task task, long intervalMillis) {
        intervals.put(task, intervalMillis);
    }

    static synchronized long intervalOf(Task task) {
        Long v = intervals.get(task);
        // Unset or non-positive intervals fall back to 7200000 ms, two hours.
        return v != null && v > 0 ? v : 7200000L;
    }

    /** Runs the job now on the worker thread, then again every interval of its task kind. */
    public static synchronized void schedule(final Task task, final Runnable job) {
        // Scheduling a kind again cancels the earlier job of that kind before the new one starts.
        Runnable old = scheduled.remove(task);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        Runnable repeating = new Runnable() {
            @Override
            public void run() {
                job.run();
                synchronized (BackgroundThread.class) {
                    // A runnable replaced by a later schedule call stops re-posting itself, so
                    // only the newest job of each kind keeps repeating.
                    if (scheduled.get(task) == this) {
                        handler.postDelayed(this, intervalOf(task));
                    }
                }
            }
        };
        scheduled.put(task, repeating);
        handler.post(repeating);
    }
}
