/* Stand-in for the support library's NestedScrollingChildHelper (not served; the build uses AndroidX). The served
 * SmartRefresh kernel is built against the support library and names it; it is the AndroidX helper under the old name. */
package android.support.v4.view;

import android.view.View;

public class NestedScrollingChildHelper extends androidx.core.view.NestedScrollingChildHelper {
    public NestedScrollingChildHelper(View view) {
        super(view);
    }
}
