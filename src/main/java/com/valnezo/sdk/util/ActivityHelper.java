package com.valnezo.sdk.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public final class ActivityHelper {
    private ActivityHelper() {
    }

    /** Detail screens: no title, dimmed dark background. Call before setContentView. */
    public static void apply(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(0xE6000000));
    }
}
