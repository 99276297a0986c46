/*
 * Item-load callback for a search, paired with SearchCallback through shared holders. It stores
 * the results and flags them loaded, then hands them to ListLoader with whatever ad data the ad
 * callback has left. Failures go to onLoadFailed.
 */
package com.valnezo.sdk.loader;

import com.valnezo.ads.model.AdRequest;
import com.valnezo.core.api.ResultCallback;
import com.valnezo.a.c.ads.AdConfig;
import com.valnezo.promotion.ImageInfo;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.sdk.model.request.SearchRequest;

class SearchResultCallback implements ResultCallback {
    final ListLoader owner;
    /**
     * The same array as SearchCallback's completedFlags; flags is that callback's loadingFlags.
     */
    final boolean[] loadedFlags;
    final ImageInfo[][] resultsHolder;
    final boolean[] flags;
    final AdRequest[] dataHolder;
    final AdConfig[] infoHolder;
    final SearchRequest request;

    @Override
    public void onLoaded(final ImageInfo[] items) {
        BackgroundThread.handler.post(() -> deliverSearchResults(
            loadedFlags, resultsHolder, items, flags, dataHolder, infoHolder, request));
    }

    private void deliverSearchResults(boolean[] loadedFlags, ImageInfo[][] resultsHolder,
            ImageInfo[] items, boolean[] flags, AdRequest[] dataHolder, AdConfig[] infoHolder,
            SearchRequest request) {
        loadedFlags[0] = true;
        resultsHolder[0] = items;
        // If the ad has not finished, flags[0] is false and nothing is applied yet; the ad
        // callback applies these items once it ends.
        owner.dispatchLoaded(flags[0], dataHolder[0], infoHolder[0], request, true, items);
    }

    private void deliverSearchFailure(SearchRequest request) {
        owner.onLoadFailed(request);
    }

    SearchResultCallback(ListLoader owner,
                         boolean[] loadedFlags,
                         ImageInfo[][] resultsHolder,
                         boolean[] flags,
                         AdRequest[] dataHolder,
                         AdConfig[] infoHolder,
                         SearchRequest request) {
        this.owner = owner;
        this.loadedFlags = loadedFlags;
        this.resultsHolder = resultsHolder;
        this.flags = flags;
        this.dataHolder = dataHolder;
        this.infoHolder = infoHolder;
        this.request = request;
    }

    @Override
    public void onFailure(int code, String msg) {
        // A failure does not set loadedFlags, so when the ad callback runs later it sees the items
        // unfinished and applies nothing.
        BackgroundThread.handler.post(() -> deliverSearchFailure(request));
    }
}
