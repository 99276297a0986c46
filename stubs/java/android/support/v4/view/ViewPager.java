/* Stand-in for the support library's ViewPager (not served; the build uses AndroidX). The served
 * SmartRefresh kernel is built against the support library and names it; it only tests views against it (the app's pagers are AndroidX ones). */
package android.support.v4.view;

import android.content.Context;
import android.view.ViewGroup;

public abstract class ViewPager extends ViewGroup {
    protected ViewPager(Context context) {
        super(context);
    }
}
