package com.valnezo.core;

import com.valnezo.sdk.base.BaseCallback;

/** Work that waits until data it needs is loaded, then runs (or fails). */
public interface AsyncCallback extends BaseCallback {
    void execute();
}
