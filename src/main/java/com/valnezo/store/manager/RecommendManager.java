/*
 * Loads the store's recommended packages. A cached copy in the valnezo_recommend preferences is
 * used while its expiry time, in epoch milliseconds, lies in the future. Otherwise, or if the
 * cached JSON fails to parse, StoreApi.recommend is called with a RecommendCallback that holds
 * this manager and the caller's callback.
 */
package com.valnezo.store.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnezo.store.StoreApi;
import com.valnezo.store.model.data.emoji.RecommendPackageResponse;

import org.json.JSONObject;

/** The store's recommended packages, cached in preferences until they expire. */
public class RecommendManager {
    public interface PreloadCallback {
        void onLoaded(RecommendPackageResponse recommend, String[] preloadIds);

        void onFailure(int code, String message);
    }

    final SharedPreferences preferences;
    RecommendPackageResponse recommend;
    long ttl;

    public RecommendManager(Context context) {
        preferences = context.getSharedPreferences("valnezo_recommend", Context.MODE_PRIVATE);
    }

    public void load(PreloadCallback callback) {
        long expire = preferences.getLong("recommend_and_preload_category_expiretime", 0L);
        String cached = preferences.getString("recommend_packages", null);
        // A missing expiry reads as 0 and a missing cache as null, so either one forces a network
        // request.
        if (cached != null && expire > System.currentTimeMillis()) {
            try {
                recommend = new RecommendPackageResponse(new JSONObject(cached));
                // The cached path passes null preload ids, so callers get no ids to download from
                // it.
                callback.onLoaded(recommend, null);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StoreApi.recommend(new RecommendCallback(this, callback));
    }
}
