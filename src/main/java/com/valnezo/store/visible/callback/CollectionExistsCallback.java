package com.valnezo.store.visible.callback;

/** Whether an emoji is in the user's collection. */
public interface CollectionExistsCallback {
    void onSuccess(boolean exists);

    void onFailure(int code, String message);
}
