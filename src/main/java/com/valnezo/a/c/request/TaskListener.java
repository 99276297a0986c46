package com.valnezo.a.c.request;

import com.valnezo.sdk.base.BaseCallback;

/** Receives the identity a dispatcher asked for. */
public interface TaskListener extends BaseCallback {
    void onSuccess(RequestResult result);
}
