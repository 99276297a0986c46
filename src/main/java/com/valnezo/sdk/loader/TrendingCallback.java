/*
 * Ad-load callback for the trending list, with its work posted to BackgroundThread.handler. It
 * writes the ad, or null on failure, into holders shared with TrendingResultCallback and calls
 * dispatchLoaded. The page is applied only once the item callback has also finished.
 */
package com.valnezo.sdk.loader;

import com.valnezo.ads.AdCallback;
import com.valnezo.ads.model.AdRequest;
import com.valnezo.a.c.ads.AdConfig;
import com.valnezo.promotion.ImageInfo;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.sdk.model.request.SearchRequest;

class TrendingCallback implements AdCallback {
    final ListLoader owner;
    /**
     * Marks the ad load finished; TrendingResultCallback reads this same array as flags.
     */
    final boolean[] loadingFlags;
    final AdRequest[] dataHolder;
    final AdConfig[] infoHolder;
    final SearchRequest request;
    /**
     * Written by TrendingResultCallback, so completedFlags[0] and resultsHolder[0] hold the item
     * load's state at the moment this runs.
     */
    final boolean[] completedFlags;
    final ImageInfo[][] resultsHolder;

    @Override
    public void onLoaded(final AdRequest data, final AdConfig info) {
        BackgroundThread.handler.post(() -> deliverTrending(
            loadingFlags, dataHolder, data, infoHolder, info,
            request, completedFlags, resultsHolder));
    }

    private void deliverTrending(boolean[] loadingFlags, AdRequest[] dataHolder, AdRequest data,
            AdConfig[] infoHolder, AdConfig info, SearchRequest request, boolean[] completedFlags,
            ImageInfo[][] resultsHolder) {
        loadingFlags[0] = true;
        dataHolder[0] = data;
        infoHolder[0] = info;
        // The holders are filled before dispatching so that, if the items arrive later, their
        // callback can pass this ad along.
        owner.dispatchLoaded(true, data, info, request, completedFlags[0], resultsHolder[0]);
    }

    private void deliverFailure(boolean[] loadingFlags, SearchRequest request,
            boolean[] completedFlags, ImageInfo[][] resultsHolder) {
        loadingFlags[0] = true;
        // A failed ad is treated as finished with no ad, so the items still apply without one.
        owner.dispatchLoaded(true, null, null, request, completedFlags[0], resultsHolder[0]);
    }

    TrendingCallback(ListLoader owner,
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
        BackgroundThread.handler.post(() -> deliverFailure(loadingFlags, request, completedFlags, resultsHolder));
    }
}
