/* Stand-in for the support library's NestedScrollingParentHelper (not served; the build uses AndroidX). The served
 * SmartRefresh kernel is built against the support library and names it; it is the AndroidX helper under the old name. */
package android.support.v4.view;

import android.view.ViewGroup;

public class NestedScrollingParentHelper extends androidx.core.view.NestedScrollingParentHelper {
    public NestedScrollingParentHelper(ViewGroup viewGroup) {
        super(viewGroup);
    }
}
