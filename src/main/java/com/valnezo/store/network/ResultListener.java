package com.valnezo.store.network;

import com.valnezo.sdk.base.BaseCallback;

/** Outcome of a store API call. */
public interface ResultListener<T> extends BaseCallback {
    void onSuccess(T result);
}
