/* Stand-in for the support library's NestedScrollView (not served; the build uses AndroidX). The served
 * SmartRefresh kernel is built against the support library and names it; it flings one when its content is one (the app's are AndroidX ones). */
package android.support.v4.widget;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NestedScrollView extends FrameLayout {
    protected NestedScrollView(Context context) {
        super(context);
    }

    public abstract void fling(int velocityY);
}
