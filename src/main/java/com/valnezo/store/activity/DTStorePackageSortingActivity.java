/*
 * Lets the user drag the stored packages into a new order and saves that order when the screen
 * pauses. The list is loaded through DTStorePackageSettingActivity.loadPackageInfos with a
 * SortListCallback. Each drop goes to SortDragListener, and the package-private orderChanged flag
 * is read right after each drop and folded into anyChange. onPause collects the adapter's guids in
 * their current order and posts StoreManager.reorderPackages to BackgroundThread.handler.
 */
package com.valnezo.store.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdetec.bqmmsdk.adapter.PackageSortingAdapter;
import com.ixdetec.bqmmsdk.ui.widget.DragSortListView;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.store.StoreManager;
import com.valnezo.store.data.store.model.DTStorePackageShortInfo;
import com.valnezo.store.widget.DTStoreTitleBar;

import java.util.ArrayList;

/** Reorder the downloaded packages by dragging; the new order is saved when leaving. */
public class DTStorePackageSortingActivity extends Activity {
    PackageSortingAdapter adapter;
    DragSortListView listView;
    DTStoreTitleBar titleBar;
    boolean orderChanged = false;
    private boolean anyChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new DTStoreTitleBar(this);
        root.addView(titleBar);
        listView = new DragSortListView(this);
        listView.setVisibility(View.GONE);
        final SortDragListener dragListener = new SortDragListener(this);
        listView.setDropListener((from, to) -> {
            dragListener.onDrop(from, to);
            // OR-ing keeps anyChange true once any drop has changed the order, even if a later
            // drop reports no change.
            anyChange |= orderChanged;
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        DTStorePackageSettingActivity.loadPackageInfos(new SortListCallback(this));
    }

    @Override
    protected void onPause() {
        // Nothing is saved when no drop changed the order or when the list never loaded.
        if (anyChange && adapter != null) {
            // Cleared first, so a later pause with no new drags does not save again.
            anyChange = false;
            // The guids are copied on this thread, so the posted task works from a fixed list
            // instead of reading the adapter later.
            final ArrayList<String> guids = new ArrayList<>();
            for (DTStorePackageShortInfo info : adapter.getData()) {
                guids.add(info.guid);
            }
            BackgroundThread.handler.post(() -> StoreManager.reorderPackages(guids));
        }
        super.onPause();
    }
}
