/*
 * Receives the package map fetched for the recent-pack GUIDs during first setup. On the worker
 * handler it appends the found packages to the presenter's tab model in GUID order, marks recent
 * packs as loaded and lets the presenter try to finish setup. Failures are ignored, so
 * recentLoaded stays false and setup does not complete.
 */
package com.valnezo.store.widget;

import com.valnezo.core.concurrent.Threads;
import com.valnezo.sdk.callback.ResultCallback;
import com.valnezo.store.model.data.emoji.PackageEntry;

import java.util.HashMap;

class InitDataCallback implements ResultCallback<HashMap<String, PackageEntry>> {
    final StoreKeyboardPresenter controller;
    InitDataCallback(StoreKeyboardPresenter controller) {
        // package private
        this.controller = controller;
    }

    @Override
    public void onSuccess(HashMap<String, PackageEntry> packages) {
        Threads.workerHandler.post(() -> loadRecentPacks(packages));
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {}

    private void loadRecentPacks(HashMap<String, PackageEntry> packages) {
        // GUIDs missing from the map are skipped; each added pack gets a page offset of 0 so items
        // and itemOffsets stay index-aligned.
        for (String guid : controller.orderedGuids) {
            PackageEntry pack = packages.get(guid);
            if (pack != null) {
                controller.storeModel.items.add(pack);
                controller.itemOffsets.add(0);
            }
        }
        controller.recentLoaded = true;
        controller.initializeIfReady();
    }
}
