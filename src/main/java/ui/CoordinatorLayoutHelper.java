/*
 * Links a CoordinatorLayout's app bars to a scroll-boundary callback. When the view is a
 * CoordinatorLayout, it turns off nested scrolling on the refresh host's layout and adds an offset
 * listener to every direct AppBarLayout child.
 */
package ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import refresh.RefreshHost;
import scroll.ScrollBoundaryListener;

public abstract class CoordinatorLayoutHelper {
    public static void applyToCoordinatorLayout(View view, final RefreshHost trigger, final ScrollBoundaryListener callback) {
        // Any Throwable thrown during setup is swallowed silently.
        try {
            if (view instanceof CoordinatorLayout) {
                trigger.getLayout().setNestedScrollingEnabled(false);
                ViewGroup parent = (ViewGroup) view;
                attachOffsetListeners(parent, callback);
            }
        } catch (Throwable e) {
        }
    }

    private static void attachOffsetListeners(ViewGroup coordinatorLayout, final ScrollBoundaryListener callback) {
        for (int childCount = coordinatorLayout.getChildCount() - 1; childCount >= 0; childCount--) {
            View view = coordinatorLayout.getChildAt(childCount);
            // Each call adds another listener; nothing here removes them.
            if (view instanceof AppBarLayout) {
                ((AppBarLayout) view).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // Example with a scroll range of 300: offset 0 passes (true, false),
                        // offset -150 passes (false, false), and offset -300 passes (false, true).
                        callback.onScrollBoundary(verticalOffset >= 0, verticalOffset + appBarLayout.getTotalScrollRange() <= 0);
                    }
                });
            }
        }
    }
}
