/*
 * Feeds the package list to the sorting screen, posting both outcomes to the main thread. A
 * non-empty list shows the sort hint in the title and fills or refreshes the drag-sort list. A
 * failure, a null list or an empty list only shows the empty hint.
 */
package com.valnezo.store.activity;

import android.view.View;

import java.util.ArrayList;

import com.valnezo.core.concurrent.Threads;
import com.valnezo.sdk.callback.ResultCallback;
import com.valnezo.store.data.store.model.DTStorePackageShortInfo;
import com.ixdetec.bqmmsdk.adapter.PackageSortingAdapter;
import com.ixdetec.bqmmsdk.resourceutil.StringResources;

/*package*/ class SortListCallback implements ResultCallback<ArrayList<DTStorePackageShortInfo>> {
    final DTStorePackageSortingActivity activity;

    /*package*/ SortListCallback(DTStorePackageSortingActivity a) {
        activity = a;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        Threads.mainHandler.post(this::showEmptyText);
    }

    @Override
    public void onSuccess(ArrayList<DTStorePackageShortInfo> dtStorePackageShortInfos) {
        Threads.mainHandler.post(() -> updateSortList(dtStorePackageShortInfos));
    }

    private void updateSortList(ArrayList<DTStorePackageShortInfo> result) {
        if (result != null && result.size() > 0) {
            activity.titleBar.titleView.setText(StringResources.Text.sortHint);
            // Drag is enabled only when the adapter is first created; later results just swap the
            // adapter's data.
            if (activity.adapter == null) {
                activity.adapter = new PackageSortingAdapter(result, activity);
                activity.listView.setAdapter(activity.adapter);
                activity.listView.setDragEnabled(true);
            } else {
                activity.adapter.setData(result);
            }
            activity.listView.setVisibility(View.VISIBLE);
        } else {
            // The list view's visibility is not changed here, so a list shown by an earlier result
            // stays visible under the empty hint.
            activity.titleBar.titleView.setText(StringResources.Text.emptyHint);
        }
    }

    private void showEmptyText() {
        activity.titleBar.titleView.setText(StringResources.Text.emptyHint);
    }
}
