/*
 * Loads the package list into the package settings screen. Results are posted to the main thread
 * before any view is touched. The first non-null list creates the adapter and attaches it to the
 * list view, while later lists replace the adapter's data. Failures are ignored.
 */
package com.valnezo.store.activity;

import android.view.View;

import java.util.ArrayList;

import com.valnezo.core.concurrent.Threads;
import com.valnezo.sdk.callback.ResultCallback;
import com.valnezo.store.data.store.model.DTStorePackageShortInfo;
import com.ixdetec.bqmmsdk.adapter.PackageSettingAdapter;

/*package*/ class SettingsListCallback implements ResultCallback<ArrayList<DTStorePackageShortInfo>> {
    final DTStorePackageSettingActivity activity;

    /*package*/ SettingsListCallback(DTStorePackageSettingActivity act) {
        activity = act;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onSuccess(ArrayList<DTStorePackageShortInfo> dtStorePackageShortInfos) {
        Threads.mainHandler.post(() -> updateSettingsList(dtStorePackageShortInfos));
    }

    private void updateSettingsList(ArrayList<DTStorePackageShortInfo> result) {
        // The field is assigned before the null check, so a null result clears packageInfos but
        // leaves the adapter and the list's visibility as they were.
        activity.packageInfos = result;
        if (activity.packageInfos != null) {
            if (activity.adapter == null) {
                activity.adapter = new PackageSettingAdapter(activity.packageInfos, activity);
                activity.listView.setAdapter(activity.adapter);
            } else {
                activity.adapter.setData(activity.packageInfos);
            }
            activity.listView.setVisibility(View.VISIBLE);
        }
    }
}
