/*
 * Receives the recommended and preload package lists and stores the recommendation on the manager
 * and in shared preferences with an expiry time. It then reports both lists to the preload
 * callback. onResult only posts the work to the background thread handler, where dispatchPreloads
 * runs; failures go straight to the callback on the calling thread.
 */
package com.valnezo.store.manager;

import android.content.SharedPreferences;

import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.store.model.data.emoji.RecommendPackageResponse;
import com.valnezo.store.network.ResultCallback2;

import java.util.HashMap;

class RecommendCallback implements ResultCallback2<HashMap<String, RecommendPackageResponse>> {
    final RecommendManager manager;
    final RecommendManager.PreloadCallback callback;

    @Override
    public void onResult(HashMap<String, RecommendPackageResponse> result, long securs) {
        BackgroundThread.handler.post(() -> dispatchPreloads(result, securs, callback));
    }

    /**
     * Reads the entries under the recommend and preloads keys, either of which may be missing. A
     * null result reports null for both.
     */
    private void dispatchPreloads(HashMap result, long ttl, RecommendManager.PreloadCallback preloadCallback) {
        if (result != null) {
            this.manager.ttl = ttl;
            this.manager.recommend = (RecommendPackageResponse) result.get("recommend");
            if (this.manager.recommend != null) {
                SharedPreferences.Editor editor = this.manager.preferences.edit();
                editor.putString("recommend_packages", this.manager.recommend.toJson().toString());
                // a lifetime longer than a week falls back to one day
                long sec = ttl > 604800L ? 86400L : ttl;

                // Example: a ttl of 3600 expires one hour from now, while a ttl of 700000 exceeds
                // 604800 and expires one day from now.
                long onemoreday = System.currentTimeMillis() + sec * 1000L;
                editor.putLong("recommend_and_preload_category_expiretime", onemoreday);
                editor.apply();
            }

            RecommendPackageResponse preloaded = (RecommendPackageResponse) result.get("preloads");
            if (preloaded != null && preloaded.packages != null) {
                String[] preloadIds = new String[preloaded.packages.length];

                for (int i = 0; i < preloadIds.length; ++i) {
                    // Only the guid of each preload package is passed on, in the same order.
                    preloadIds[i] = preloaded.packages[i].guid;
                }

                // manager.recommend may be null here if the result had no recommend entry.
                preloadCallback.onLoaded(this.manager.recommend, preloadIds);
            } else {
                preloadCallback.onLoaded(this.manager.recommend, null);
            }
        } else {
            preloadCallback.onLoaded(null, null);
        }
    }

    RecommendCallback(RecommendManager manager, RecommendManager.PreloadCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onFailure(int i, String s) {
        callback.onFailure(i, s);
    }
}
