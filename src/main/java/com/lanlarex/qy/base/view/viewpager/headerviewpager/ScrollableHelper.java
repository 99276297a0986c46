package com.lanlarex.qy.base.view.viewpager.headerviewpager;

import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells a collapsing header (HeaderViewPager) whether the current page's scrolling view is at its
 * top, and passes a fling on to it.
 */
public class ScrollableHelper {

    /** A page that owns a scrolling view. */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer container;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    private View getScrollableView() {
        return container == null ? null : container.getScrollableView();
    }

    /** True when the page's view cannot scroll further up (or there is none). */
    public boolean isTop() {
        View view = getScrollableView();
        if (view == null) return true;
        if (view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView
                || view instanceof NestedScrollView || view instanceof WebView) {
            return !view.canScrollVertically(-1);
        }
        View child = view instanceof android.view.ViewGroup && ((android.view.ViewGroup) view).getChildCount() > 0
                ? ((android.view.ViewGroup) view).getChildAt(0) : null;
        if (child != null && !view.canScrollVertically(-1)) {
            return !child.canScrollVertically(-1);
        }
        return !view.canScrollVertically(-1);
    }

    /** Continues a fling on the page's view with the given velocity. */
    public void smoothScrollBy(int velocityY, int distance, int duration) {
        View view = getScrollableView();
        if (view instanceof AbsListView) {
            ((AbsListView) view).smoothScrollBy(distance, duration);
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        } else if (view instanceof NestedScrollView) {
            ((NestedScrollView) view).fling(velocityY);
        } else if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocityY);
        } else if (view instanceof WebView) {
            ((WebView) view).flingScroll(0, velocityY);
        }
    }
}
