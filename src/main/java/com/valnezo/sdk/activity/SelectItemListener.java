package com.valnezo.sdk.activity;

import android.view.View;

/** The close button of the GIF detail: closes the screen. */
final class SelectItemListener implements View.OnClickListener {
    private final ImageDetail detail;

    SelectItemListener(ImageDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        detail.finish();
    }
}
