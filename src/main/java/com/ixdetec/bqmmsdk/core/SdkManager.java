/*
 * Holds the context the emoji SDK works with. init stores it, and getContext falls back to
 * dd.AppContext.get() when init has not run, keeping that value once it is non-null.
 */
package com.ixdetec.bqmmsdk.core;

import android.content.Context;

/** Holds the application context of the emoji SDK. */
public final class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();
    private volatile Context context;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Prefers the application context over the one passed in, which may be an activity. It
        // uses the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        if (context == null) {
            Context app = dd.AppContext.get();
            if (app != null) {
                context = app;
            }
        }
        return context;
    }
}
