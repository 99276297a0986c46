package com.lanlarex.qy.base.view.viewpager.headerviewpager;

import android.view.View;

/**
 * The scroll helper for screens that name their scrolling view getCurrentScrollableView (the pay
 * screen); such a container is also a ScrollableHelper container, so HeaderViewPager can follow it.
 */
public class HeaderScrollHelper extends ScrollableHelper {

    public interface ScrollableContainer extends ScrollableHelper.ScrollableContainer {
        View getCurrentScrollableView();

        @Override
        default View getScrollableView() {
            return getCurrentScrollableView();
        }
    }
}
