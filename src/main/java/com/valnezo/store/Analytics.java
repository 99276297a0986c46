package com.valnezo.store;

import com.valnezo.sdk.SdkCore;

/** Logs a user action of the store input. */
public final class Analytics {
    private Analytics() {
    }

    public static void log(String action) {
        SdkCore.trackEvent(action, null);
    }
}
