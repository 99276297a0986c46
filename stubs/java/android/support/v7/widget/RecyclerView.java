/* Stand-in for the support library's RecyclerView (not served; the build uses AndroidX). The served
 * SmartRefresh kernel is built against the support library and names it; it flings one when its content is one (the app's are AndroidX ones). */
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class RecyclerView extends ViewGroup {
    protected RecyclerView(Context context) {
        super(context);
    }

    public abstract boolean fling(int velocityX, int velocityY);
}
