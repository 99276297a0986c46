package ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.view.ScrollingView;
import androidx.viewpager.widget.ViewPager;

/** Tells scrolling containers apart from plain layouts (for touch-target searches). */
public final class SelectItemListener {
    private SelectItemListener() {
    }

    /** True for lists, scroll views, web views, pagers and any AndroidX ScrollingView. */
    public static boolean isScrollingView(View view) {
        return view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView
                || view instanceof WebView || view instanceof ViewPager;
    }
}
