/*
 * Overrides smooth scrolling with a scroller whose speed is a fixed 60 ms per inch of screen.
 * Layout itself is the standard list behaviour.
 */
package com.lanlarex.qy.base.view.scrollview;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/** A vertical list whose smoothScrollToPosition glides at an even, slower speed. */
public class SmoothLinearLayoutManager extends LinearLayoutManager {
    private static final float MS_PER_INCH = 60f;

    public SmoothLinearLayoutManager(Context context) {
        // The single-argument constructor gives a vertical, non-reversed list.
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Time per pixel is 60 / densityDpi; at 420 dpi that is about 0.143 ms, so 1000 px
                // take roughly 143 ms of scrolling.
                return MS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
