package com.valnezo.sdk.callback;

/** A value, or the reason there is none. */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String message);
}
