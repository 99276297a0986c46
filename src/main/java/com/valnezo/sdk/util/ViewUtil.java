/*
 * Sets a view's background drawable through View.setBackground; a null drawable clears it.
 */
package com.valnezo.sdk.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewUtil {
    private ViewUtil() {
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
