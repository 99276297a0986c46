package com.valnezo.sdk.visible;

/** Outcome of an action of the SDK done for the host app. */
public interface DTOutcomeListener {
    void onSuccess();

    void onFailure(int code, String message);
}
