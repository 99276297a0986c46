/*
 * Builds a paged image list for trending or keyword search and merges an optional ad into the
 * first page. loadTrending and search empty the list, record a new pending request, then start an
 * ad load and an item load whose callbacks share one-element holder arrays. dispatchLoaded acts
 * only once both loads have reported, and applyResults then appends the items and inserts the ad.
 * loadMore asks for the next page with items only. Every response is matched by id against
 * pendingRequest, so responses for a replaced request are dropped.
 */
package com.valnezo.sdk.loader;

import android.text.TextUtils;

import com.valnezo.ads.model.AdRequest;
import com.valnezo.a.c.ads.AdConfig;
import com.valnezo.a.c.ads.AdSpaceConfig;
import com.valnezo.promotion.ImageInfo;
import com.valnezo.sdk.model.ImageSizeSource;
import com.valnezo.core.util.ListUtils;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.model.request.SearchRequest;

import java.util.ArrayList;

public class ListLoader {

    public interface LoadListener {

        void onLoaded(ListLoader loader, ImageInfo[] items);

        void onFailed();
    }

    /**
     * One list row: either an image result (item set, data and info null) or an ad (data and info
     * set, item null), chosen by the constructor used.
     */
    public static class ListItem implements ImageSizeSource {

        public final SearchRequest request;
        public final ImageInfo item;
        public final AdRequest data;
        public final AdConfig info;

        private final boolean quarter;

        private ListItem(boolean quarter, SearchRequest request, ImageInfo item) {
            this.quarter = quarter;
            this.request = request;
            this.item = item;
            this.data = null;
            this.info = null;
        }

        private ListItem(boolean quarter, SearchRequest request, AdRequest data, AdConfig info) {
            this.quarter = quarter;
            this.request = request;
            this.item = null;
            this.data = data;
            this.info = info;
        }

        /**
         * Image rows report the image's own size, while ad rows use a fixed size: 400 by 400 in
         * quarter mode and 750 by 280 otherwise.
         */
        @Override
        public void getSize(int[] sizeBuffer) {
            if (item != null) {
                item.getSize(sizeBuffer);
            } else {
                sizeBuffer[0] = quarter ? 400 : 750;
                sizeBuffer[1] = quarter ? 400 : 280;
            }
        }
    }

    public final ArrayList<ListItem> items = new ArrayList<>();

    private final int pageSize;
    private final boolean quarter;

    /**
     * Only responses for this request are applied, and null means every response is ignored.
     */
    private SearchRequest pendingRequest = null;
    private LoadListener listener;

    private int page = 0;
    private boolean trending = false;
    private String keyword = null;

    private boolean hasMore = true;

    // Results are applied only once both the ad request and the item request have completed.
    final void dispatchLoaded(boolean adLoaded, AdRequest data, AdConfig info,
            SearchRequest request, boolean resultsLoaded, ImageInfo[] results) {
        // Both callbacks of one load call this. Whichever reports second passes true for both
        // flags and carries the other's data out of the shared holders.
        if (!adLoaded || !resultsLoaded) {
            return;
        }
        applyResults(request, data, info, results);
    }

    final synchronized void applyResults(SearchRequest request, AdRequest data, AdConfig info,
            ImageInfo[] results) {
        // TextUtils.equals compares the ids with nulls allowed, so a response for any request
        // other than the current pending one is discarded.
        if (pendingRequest == null || !TextUtils.equals(request.id, pendingRequest.id)) {
            return;
        }

        // Null entries are skipped here, but results.length below still counts them.
        for (ImageInfo item : results) {
            if (item != null) {
                items.add(new ListItem(quarter, request, item));
            }
        }

        // The ad is inserted only when no item of type 2 is in the list.
        if (!items.isEmpty() && data != null) {
            // The scan covers every row already in the list, not just this page.
            boolean skipAd = false;
            for (ListItem item : items) {
                if (item != null && item.item != null && item.item.imageType == 2) {
                    skipAd = true;
                    break;
                }
            }
            if (!skipAd) {
                // The position is taken as one-based, so a position of 3 passes index 2.
                ListUtils.insert(info.position - 1, items,
                        new ListItem(quarter, request, data, info));
            }
        }

        // Clearing the pending request means a later duplicate response for it is ignored.
        pendingRequest = null;

        this.trending = request.trending;
        keyword = request.keyword;
        page = request.page;
        // A full page means more may remain: with pageSize 20, 20 results keep hasMore true and 13
        // set it false.
        hasMore = results.length == pageSize;

        if (listener != null) {
            listener.onLoaded(this, results);
        }
    }

    /**
     * Only an item-load failure reaches here. An ad failure instead passes null ad data, so the
     * page still shows without an ad.
     */
    synchronized void onLoadFailed(SearchRequest request) {
        if (pendingRequest == null || !TextUtils.equals(request.id, pendingRequest.id)) {
            return;
        }
        pendingRequest = null;
        if (listener != null) {
            listener.onFailed();
        }
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public ListLoader(int pageSize, boolean quarter) {
        this.pageSize = pageSize;
        this.quarter = quarter;
    }

    public void loadTrending() {
        // Clearing pendingRequest first makes any response still in flight for an earlier request
        // be dropped.
        synchronized (this) {
            pendingRequest = null;
            items.clear();
            page = 0;
            hasMore = true;
        }

        // One-element arrays shared by the ad and item callbacks. Each callback fills its own
        // slots and reads the other's to tell whether both have finished.
        final boolean[] loaded = { false };
        final AdRequest[] data = { null };
        final AdConfig[] info = { null };

        final boolean[] resultsLoaded = { false };
        final ImageInfo[][] results = { null };

        final SearchRequest request = new SearchRequest(true, null, 1);
        pendingRequest = request;

        AdSpaceConfig.AdSpace adSpace = quarter
                ? AdSpaceConfig.AdSpace.QUARTER_TRENDING
                : AdSpaceConfig.AdSpace.OVERLAY_TRENDING_LIST;
        // Both loads run at once and may finish in either order.
        SdkCore.loadAd(adSpace,
                new TrendingCallback(this, loaded, data, info, request, resultsLoaded, results));

        SdkCore.loadItems(request, quarter, pageSize, true,
                new TrendingResultCallback(this, resultsLoaded, results, loaded, data, info, request));
    }

    public void loadMore() {
        if (!hasMore) {
            return;
        }
        // Page state changes only when a page is applied, so this asks for the page after the last
        // applied one, with the same trending flag and keyword.
        SearchRequest request = new SearchRequest(trending, keyword, page + 1);
        pendingRequest = request;
        SdkCore.loadItems(request, quarter, pageSize, true, new PageCallback(this, request));
    }

    public void search(String keyword, boolean newKeyword) {
        synchronized (this) {
            pendingRequest = null;
            items.clear();
            page = 0;
            hasMore = true;
        }

        final boolean[] loaded = { false };
        final AdRequest[] data = { null };
        final AdConfig[] info = { null };

        final boolean[] resultsLoaded = { false };
        final ImageInfo[][] results = { null };

        final SearchRequest request = new SearchRequest(false, keyword, 1);
        pendingRequest = request;

        AdSpaceConfig.AdSpace adSpace = quarter
                ? AdSpaceConfig.AdSpace.QUARTER_SEARCH
                : AdSpaceConfig.AdSpace.OVERLAY_SEARCH_LIST;
        SdkCore.loadAd(adSpace,
                new SearchCallback(this, loaded, data, info, request, resultsLoaded, results));

        SdkCore.loadItems(request, quarter, pageSize, newKeyword,
                new SearchResultCallback(this, resultsLoaded, results, loaded, data, info, request));
    }

    /**
     * Clears only the query state that loadMore builds from; items, hasMore and pendingRequest are
     * left as they are.
     */
    public void reset() {
        page = 0;
        trending = false;
        keyword = null;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public int getPage() {
        return page;
    }

    public boolean getTrending() {
        return trending;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getPageSize() {
        return pageSize;
    }
}
