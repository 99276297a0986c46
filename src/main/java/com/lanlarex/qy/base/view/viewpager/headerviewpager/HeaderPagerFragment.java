package com.lanlarex.qy.base.view.viewpager.headerviewpager;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A page under a collapsing header: it names the view that scrolls (getScrollTarget), which the
 * header follows through ScrollableHelper.
 */
public abstract class HeaderPagerFragment extends Fragment implements ScrollableHelper.ScrollableContainer {

    /** The page's scrolling view; may be null before the view is created. */
    public abstract View getScrollTarget();

    @Override
    public View getScrollableView() {
        return getScrollTarget();
    }
}
