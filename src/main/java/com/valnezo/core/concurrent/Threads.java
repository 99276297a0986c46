package com.valnezo.core.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.valnezo.core.thread.BackgroundThread;

/** Main-thread and worker-thread handlers of the store keyboard. */
public final class Threads {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Handler workerHandler = BackgroundThread.handler;

    private Threads() {
    }

    public static void runOnWorker(Runnable r) {
        BackgroundThread.runOnThread(r);
    }
}
