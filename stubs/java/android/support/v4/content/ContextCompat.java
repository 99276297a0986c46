/* Stand-in for the support library's ContextCompat (not served; the build uses AndroidX). The served
 * SmartRefresh kernel is built against the support library and names it; the one call it makes goes to AndroidX. */
package android.support.v4.content;

import android.content.Context;

public final class ContextCompat {
    private ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
