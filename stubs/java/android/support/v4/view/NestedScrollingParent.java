/* Stand-in for the Android support library's android.support.v4.view.NestedScrollingParent (support
 * v4, not served: the build excludes the support artifacts). The served SmartRefresh kernel 2.0.6
 * (io.github.scwang90:refresh-layout-kernel) is built against the support library and names this
 * interface as a supertype of SmartRefreshLayout, so javac and kotlinc need it to type-check any use
 * of that class. Its members are the ones SmartRefreshLayout implements. */
package android.support.v4.view;

import android.view.View;

/** A ViewGroup that takes part in nested scrolling with its scrolling children. */
public interface NestedScrollingParent {
	boolean onStartNestedScroll(View child, View target, int axes);

	void onNestedScrollAccepted(View child, View target, int axes);

	void onStopNestedScroll(View target);

	void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed);

	void onNestedPreScroll(View target, int dx, int dy, int[] consumed);

	boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed);

	boolean onNestedPreFling(View target, float velocityX, float velocityY);

	int getNestedScrollAxes();
}
