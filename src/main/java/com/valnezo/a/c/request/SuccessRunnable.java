package com.valnezo.a.c.request;

final class SuccessRunnable implements Runnable {
    private final MainThreadCallback callback;
    private final RequestResult result;

    SuccessRunnable(MainThreadCallback callback, RequestResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        RequestHandler h = callback.handler;
        h.session = result;
        h.started = false;
        h.sendMessage(h.obtainMessage(0, null));
    }
}
