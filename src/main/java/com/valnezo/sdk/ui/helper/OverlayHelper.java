package com.valnezo.sdk.ui.helper;

import android.app.Activity;

import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.ui.BaseOverlay;

/** An overlay that only tracks its shown state for the activity's input views. */
public class OverlayHelper extends BaseOverlay {
    public OverlayHelper(Activity activity) {
        super(activity);
    }

    @Override
    public void onShow() {
        active = true;
    }

    @Override
    public void onHide() {
        active = false;
    }

    @Override
    protected void onRelease() {
        SdkCore.unregister(this);
    }
}
