package com.lanlarex.qy.utils.manager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A grid whose height follows its content (for grids inside scrolling pages and dialogs); it
 * swallows the "inconsistency detected" crash RecyclerView raises when data changes mid-layout.
 */
public class WrapContentGridLayoutManager extends StaggeredGridLayoutManager {
    public WrapContentGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            app.core.Logger.getInstance().logException(e);
        }
    }
}
