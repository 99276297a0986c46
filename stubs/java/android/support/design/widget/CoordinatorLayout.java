/* Stand-in for the support library's CoordinatorLayout (not served; the build uses AndroidX). The served
 * SmartRefresh kernel is built against the support library and names it; it only tests parents against it (the app's are AndroidX ones). */
package android.support.design.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class CoordinatorLayout extends ViewGroup {
    protected CoordinatorLayout(Context context) {
        super(context);
    }
}
