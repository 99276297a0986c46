/* Stand-in for the support library's ViewCompat (not served; the build uses AndroidX). The served
 * SmartRefresh kernel is built against the support library and names it; the one call it makes goes to AndroidX. */
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static boolean isNestedScrollingEnabled(View view) {
        return androidx.core.view.ViewCompat.isNestedScrollingEnabled(view);
    }
}
