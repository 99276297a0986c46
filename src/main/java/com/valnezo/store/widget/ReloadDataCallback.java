/*
 * Refills the presenter's pack list after the GUID order was replaced. On the worker handler it
 * appends the found packs in the new order, then re-clamps the selected page, recomputes the
 * neighbouring pages and pushes a fresh tab list and page set to the view. Setup is not rerun.
 */
package com.valnezo.store.widget;

import com.valnezo.core.concurrent.Threads;
import com.valnezo.sdk.callback.ResultCallback;
import com.valnezo.store.model.data.emoji.PackageEntry;

import java.util.HashMap;

class ReloadDataCallback implements ResultCallback<HashMap<String, PackageEntry>> {
    final StoreKeyboardPresenter controller;

    ReloadDataCallback(StoreKeyboardPresenter controller) {
        // package private
        this.controller = controller;
    }

    @Override
    public void onSuccess(HashMap<String, PackageEntry> packages) {
        Threads.workerHandler.post(() -> restoreRecentPacks(packages));
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {

    }

    private void restoreRecentPacks(HashMap<String, PackageEntry> packages) {
        // storeModel.items was cleared by onGuidsChanged before this fetch, so the packs are
        // appended into an empty list in orderedGuids order.
        for (String guid : controller.orderedGuids) {
            PackageEntry pack = packages.get(guid);
            if (pack != null) {
                controller.storeModel.items.add(pack);
                controller.itemOffsets.add(0);
            }
        }
        controller.recentLoaded = true;

        StoreKeyboardPresenter controller = this.controller;
        // The rebuilt list can leave the remembered page out of range, so it is clamped before the
        // neighbours are derived from it.
        controller.selectedOffset = controller.storeModel.clampPage(controller.selectedIndex, controller.selectedOffset);
        controller.updateAdjacentIndices();
        // The tab bar and the pages are refreshed separately; both are needed because the pack
        // list itself changed.
        controller.postKeyboardRefresh();
        controller.refreshKeyboardView(true);
    }
}
