/*
 * Hands the token-fetch outcome to the RequestHandler's own looper thread, which its constructor
 * takes from a background thread. When the caller is already on that looper the runnable runs at
 * once; otherwise it is posted, so it runs on the same thread as handleMessage.
 */
package com.valnezo.a.c.request;

import android.os.Handler;
import android.os.Looper;

class MainThreadCallback implements TaskListener {
    final RequestHandler handler;

    MainThreadCallback(RequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(RequestResult result) {
        Handler uiHandler = handler;
        Runnable r = new SuccessRunnable(this, result);
        if (Looper.myLooper() == handler.getLooper()) {
            r.run();
        } else {
            uiHandler.post(r);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        Handler uiHandler = handler;
        Runnable r = new FailureRunnable(this, code, message);
        if (Looper.myLooper() == handler.getLooper()) {
            r.run();
        } else {
            uiHandler.post(r);
        }
    }

}
