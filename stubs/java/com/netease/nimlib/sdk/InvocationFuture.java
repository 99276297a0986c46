// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.InvocationFuture): the result of an in-process IM call.
// The call has already run when the future is handed out; setCallback delivers its outcome on the main
// thread (or at once when no Android looper is there).
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class InvocationFuture<T> {
    private final int code;
    private final T result;
    private final Throwable exception;

    private InvocationFuture(int code, T result, Throwable exception) {
        this.code = code;
        this.result = result;
        this.exception = exception;
    }

    public static <T> InvocationFuture<T> success(T result) {
        return new InvocationFuture<>(ResponseCode.RES_SUCCESS, result, null);
    }

    public static <T> InvocationFuture<T> failed(int code) {
        return new InvocationFuture<>(code, null, null);
    }

    public static <T> InvocationFuture<T> exception(Throwable e) {
        return new InvocationFuture<>(ResponseCode.RES_EXCEPTION, null, e);
    }

    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        Runnable deliver = () -> {
            if (exception != null) {
                callback.onException(exception);
            } else if (code == ResponseCode.RES_SUCCESS) {
                callback.onSuccess(result);
            } else {
                callback.onFailed(code);
            }
        };
        Looper main = Looper.getMainLooper();
        if (main != null && Looper.myLooper() != main) {
            new Handler(main).post(deliver);
        } else {
            deliver.run();
        }
    }
}
