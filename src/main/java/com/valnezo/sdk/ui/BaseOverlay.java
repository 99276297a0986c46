/*
 * Tracks whether an overlay over an activity is shown and whether it was released, calling the
 * subclass hooks only on real changes. setActive fires onShow or onHide once per change. release
 * fires onRelease at most once and clears active without calling onHide.
 */
package com.valnezo.sdk.ui;

import android.app.Activity;

/** Something the SDK shows over an activity; active while shown. */
public abstract class BaseOverlay {
    protected final Activity activity;
    protected boolean active = false;
    private boolean released = false;

    protected BaseOverlay(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isActive() {
        return active;
    }

    /** The activity is still there and the overlay was not released. */
    public boolean isAvailable() {
        return !released && activity != null && !activity.isFinishing();
    }

    public void setActive(boolean shown) {
        // Setting the same state twice does nothing, so a hook never fires twice in a row for one
        // state.
        if (shown != active) {
            active = shown;
            if (shown) {
                onShow();
            } else {
                onHide();
            }
        }
    }

    public void release() {
        if (!released) {
            released = true;
            active = false;
            onRelease();
        }
    }

    public abstract void onShow();

    public abstract void onHide();

    protected abstract void onRelease();
}
