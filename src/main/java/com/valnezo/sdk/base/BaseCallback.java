package com.valnezo.sdk.base;

/** Common base of every SDK callback: the failure path. */
public interface BaseCallback {
    void onFailure(int code, String message);
}
