/*
 * Lets an async operation report its outcome through callSuccess or callFailure while the
 * subclass's onSuccess or onFailure runs on the thread chosen at construction: inline, on the
 * background handler, or on the main looper.
 */
package com.valnezo.sdk.async;

import android.os.Handler;
import android.os.Looper;

import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.sdk.base.BaseCallback;

/** A callback whose outcome runs on the thread its CallbackContext names. */
public abstract class AbstractCallback implements BaseCallback {
    public enum CallbackContext {
        /** On the thread that delivers the outcome. */
        Current,
        /** On the SDK worker thread. */
        Heavy,
        /** On the main thread. */
        UI
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final CallbackContext context;

    protected AbstractCallback(CallbackContext context) {
        // A null context falls back to Current, so dispatch never switches on null.
        this.context = context != null ? context : CallbackContext.Current;
    }

    protected abstract void onSuccess();

    @Override
    public abstract void onFailure(int code, String message);

    private void dispatch(Runnable r) {
        switch (context) {
            case Heavy:
                BackgroundThread.handler.post(r);
                break;
            case UI:
                // When already on the main thread, UI runs the callback at once instead of posting
                // it, so it is not delayed to a later loop turn.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    r.run();
                } else {
                    MAIN.post(r);
                }
                break;
            default:
                r.run();
        }
    }

    public final void callSuccess() {
        dispatch(this::onSuccess);
    }

    public final void callFailure(final int code, final String message) {
        dispatch(() -> onFailure(code, message));
    }
}
