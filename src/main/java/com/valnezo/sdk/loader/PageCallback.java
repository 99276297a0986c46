/*
 * Relays a follow-up page, or its failure, back to ListLoader. No ad is involved, so results go
 * straight to applyResults with null ad data, and failures go to onLoadFailed, which ignores any
 * request that is no longer pending.
 */
package com.valnezo.sdk.loader;

import com.valnezo.core.api.ResultCallback;
import com.valnezo.promotion.ImageInfo;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.sdk.model.request.SearchRequest;

class PageCallback implements ResultCallback {
    final ListLoader owner;
    final SearchRequest request;

    @Override
    public void onLoaded(final ImageInfo[] items) {
        // Delivery is posted to BackgroundThread.handler, the same queue the other loader
        // callbacks use.
        BackgroundThread.handler.post(() -> deliverPage(request, items));
    }

    private void deliverPage(SearchRequest request, ImageInfo[] items) {
        owner.applyResults(request, null, null, items);
    }

    private void deliverFailure(SearchRequest request) {
        owner.onLoadFailed(request);
    }

    PageCallback(ListLoader owner, SearchRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onFailure(int code, String msg) {
        BackgroundThread.handler.post(() -> deliverFailure(request));
    }
}
