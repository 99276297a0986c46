package com.valnezo.store.network;

/** A parsed store result with its time-to-live in seconds. */
public interface ResultCallback2<T> {
    void onResult(T result, long expiresIn);

    void onFailure(int code, String message);
}
