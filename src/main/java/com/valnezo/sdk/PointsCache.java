/*
 * Handles the answer to a batch of emoji code lookups. It maps each "code" with a "promotion_info"
 * to an EmojiPackage2, then walks the codes asked for, caching a StickerMetadata for each and
 * adding found packages to the caller's map. The listener receives that shared map, which can also
 * hold entries the caller put in before the request.
 */
package com.valnezo.sdk;

import com.valnezo.a.c.request.HttpRequest;
import com.valnezo.core.model.sticker.StickerMetadata;
import com.valnezo.core.network.EmojiPromotionListener;
import com.valnezo.database.FileCache;
import com.valnezo.sdk.async.AbstractCallback;
import com.valnezo.sdk.core.entity.EmojiPackage2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Answer of /emoji/promotion/emo/codes: {"data_list":[{"code":..,"promotion_info":{..}}]}. Every
 * asked code is cached (with no model when the server has none); found ones join the result.
 */
final class PointsCache extends HttpRequest.ResultCallback2<String> {
    /**
     * The caller's own map, filled in place and passed whole to the listener.
     */
    private final HashMap packages;
    private final FileCache<StickerMetadata> cache;
    private final ArrayList<String> ids;
    private final EmojiPromotionListener listener;

    PointsCache(AbstractCallback.CallbackContext context, HashMap packages, FileCache<StickerMetadata> cache,
                ArrayList<String> ids, EmojiPromotionListener listener) {
        super(context);
        this.packages = packages;
        this.cache = cache;
        this.ids = ids;
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onSuccess(String body) {
        try {
            // A missing "data_list" leaves found empty, so every asked code is cached with no
            // package.
            JSONArray list = new JSONObject(body).optJSONArray("data_list");
            HashMap<String, EmojiPackage2> found = new HashMap<>();
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    // Items without "promotion_info" are skipped; a missing "code" reads as ""
                    // through optString.
                    JSONObject info = item != null ? item.optJSONObject("promotion_info") : null;
                    if (info != null) {
                        found.put(item.optString("code"), new EmojiPackage2(info));
                    }
                }
            }
            // One timestamp for the whole batch, so all entries of this answer share the same
            // cache time.
            long now = System.currentTimeMillis();
            for (String id : ids) {
                EmojiPackage2 pkg = found.get(id);
                // A null package is cached too, recording that the code was asked and the server
                // had none.
                cache.put(id, new StickerMetadata(now, pkg));
                if (pkg != null) {
                    packages.put(id, pkg);
                }
            }
            // Parse errors before this point reach the listener as code 500 and leave the cache
            // partly written only up to the failing step.
            listener.success(packages);
        } catch (Exception e) {
            listener.failure(500, "Bad emoji promotion response.");
        }
    }

    @Override
    public void onFailure(int code, String message) {
        // Network failures pass through unchanged and nothing is cached.
        listener.failure(code, message);
    }
}
