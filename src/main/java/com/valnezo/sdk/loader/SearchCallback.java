/*
 * Ad-load callback for a search. It records the ad, or its absence, in holders shared with
 * SearchResultCallback and then asks ListLoader to merge. Whichever of the two callbacks runs
 * second finds the other's completion flag set and triggers applyResults.
 */
package com.valnezo.sdk.loader;

import com.valnezo.ads.AdCallback;
import com.valnezo.ads.model.AdRequest;
import com.valnezo.a.c.ads.AdConfig;
import com.valnezo.promotion.ImageInfo;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.sdk.model.request.SearchRequest;

class SearchCallback implements AdCallback {
    final ListLoader owner;
    /**
     * Set once the ad load has finished, whether it succeeded or not. SearchResultCallback reads
     * this same array as its flags.
     */
    final boolean[] loadingFlags;
    final AdRequest[] dataHolder;
    final AdConfig[] infoHolder;
    final SearchRequest request;
    /**
     * The item load's completion flag and results, written by SearchResultCallback.
     */
    final boolean[] completedFlags;
    final ImageInfo[][] resultsHolder;

    @Override
    public void onLoaded(final AdRequest data, final AdConfig info) {
        BackgroundThread.handler.post(() -> deliverSearch(
            loadingFlags, dataHolder, data, infoHolder, info,
            request, completedFlags, resultsHolder));
    }

    private void deliverSearch(boolean[] loadingFlags, AdRequest[] dataHolder, AdRequest data,
            AdConfig[] infoHolder, AdConfig info, SearchRequest request, boolean[] completedFlags,
            ImageInfo[][] resultsHolder) {
        loadingFlags[0] = true;
        dataHolder[0] = data;
        infoHolder[0] = info;
        // If the items are not in yet, completedFlags[0] is false and dispatchLoaded returns; the
        // items callback later passes this ad along from the holders.
        owner.dispatchLoaded(true, data, info, request, completedFlags[0], resultsHolder[0]);
    }

    private void deliverSearchFailure(boolean[] loadingFlags, SearchRequest request,
            boolean[] completedFlags, ImageInfo[][] resultsHolder) {
        // A failed ad still counts as finished, with null data, so the page is shown without an ad
        // instead of waiting.
        loadingFlags[0] = true;
        owner.dispatchLoaded(true, null, null, request, completedFlags[0], resultsHolder[0]);
    }

    SearchCallback(ListLoader owner,
                   boolean[] loadingFlags,
                   AdRequest[] dataHolder,
                   AdConfig[] infoHolder,
                   SearchRequest request,
                   boolean[] completedFlags,
                   ImageInfo[][] resultsHolder) {
        this.owner = owner;
        this.loadingFlags = loadingFlags;
        this.dataHolder = dataHolder;
        this.infoHolder = infoHolder;
        this.request = request;
        this.completedFlags = completedFlags;
        this.resultsHolder = resultsHolder;
    }

    @Override
    public void onFailure(int code, String msg) {
        BackgroundThread.handler.post(() -> deliverSearchFailure(loadingFlags, request, completedFlags, resultsHolder));
    }
}
