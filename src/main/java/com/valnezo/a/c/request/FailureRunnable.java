package com.valnezo.a.c.request;

import java.util.Iterator;

final class FailureRunnable implements Runnable {
    private final MainThreadCallback callback;
    private final int code;
    private final String message;

    FailureRunnable(MainThreadCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        RequestHandler h = callback.handler;
        h.started = false;
        long now = System.currentTimeMillis();
        Iterator<RequestTask> it = h.pendingTasks.iterator();
        while (it.hasNext()) {
            RequestTask task = it.next();
            if (now - task.createdAt > 60000L) {
                task.fail("Session failed with code " + code + " because of " + message);
                it.remove();
            }
        }
        if (!h.pendingTasks.isEmpty()) {
            h.sendMessageDelayed(h.obtainMessage(0, null), 10000L);
        }
    }
}
