/*
 * Handles the answer to a promotion lookup for one code. It builds a CachedPromotion from the
 * first "data_list" entry, stamps it with the current time, stores it on disk under the key, then
 * passes it to the listener. Parse errors reach the listener as code 500, network failures with
 * their own code.
 */
package com.valnezo.sdk;

import com.valnezo.a.c.request.HttpRequest;
import com.valnezo.core.model.promotion.CachedPromotion;
import com.valnezo.core.network.PromotionListener;
import com.valnezo.database.FileCache;
import com.valnezo.sdk.async.AbstractCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/** Answer of /new/promotion/codes for one code: cached on disk, then handed to the listener. */
final class PromotionRequestCallback extends HttpRequest.ResultCallback2<String> {
    private final PromotionListener listener;
    private final FileCache<CachedPromotion> cache;
    private final String key;

    PromotionRequestCallback(AbstractCallback.CallbackContext context, PromotionListener listener,
                             FileCache<CachedPromotion> cache, String key) {
        super(context);
        this.listener = listener;
        this.cache = cache;
        this.key = key;
    }

    @Override
    protected void onSuccess(String body) {
        try {
            JSONObject root = new JSONObject(body);
            JSONArray list = root.optJSONArray("data_list");
            // Only the first entry is used; further entries are ignored.
            JSONObject first = list != null && list.length() > 0 ? list.optJSONObject(0) : null;
            // An empty or missing list still yields an empty CachedPromotion, which is cached and
            // reported as success.
            CachedPromotion promotion = first != null ? new CachedPromotion(first) : new CachedPromotion();
            // The time is set before caching, so the stored copy carries it.
            promotion.cachedAt = System.currentTimeMillis();
            // Cached before the listener runs, so a listener reading the cache sees this entry.
            cache.put(key, promotion);
            listener.success(promotion);
        } catch (Exception e) {
            listener.failure(500, "Bad promotion response.");
        }
    }

    @Override
    public void onFailure(int code, String message) {
        listener.failure(code, message);
    }
}
