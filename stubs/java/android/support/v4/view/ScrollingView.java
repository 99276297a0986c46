/* Stand-in for the support library's ScrollingView (not served; the build uses AndroidX). The served
 * SmartRefresh kernel is built against the support library and names it; it only tests views against it, and no view of the app is one. */
package android.support.v4.view;

public interface ScrollingView {
}
