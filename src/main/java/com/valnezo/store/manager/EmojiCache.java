/*
 * Caches emoji packages by id in a static map and starts fetches for ids not yet cached. Results
 * go to EmojiFetchCallback, which is given a weak reference to the caller's callback, the id set
 * and a starting delay of 3000. EmojiRetryTask repeats failed fetches with growing delays.
 */
package com.valnezo.store.manager;

import android.content.Context;

import com.valnezo.core.AsyncCallback;
import com.valnezo.sdk.core.entity.EmojiPackage2;
import com.valnezo.sdk.PromotionManager;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.result.EmojiResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;

public class EmojiCache {

    static HashMap<String, EmojiPackage2> emojiCache = new HashMap<>();

    /**
     * Null ids and ids already cached are skipped. The fetch is still issued even if no ids are
     * left.
     */
    public static void prefetch(String[] category, AsyncCallback callback) {
        HashSet<String> openids = new HashSet<>(category.length);
        for (String openid : category) {
            if (openid != null && !emojiCache.containsKey(openid)) {
                openids.add(openid);
            }
        }

        fetch(openids, new WeakReference<>(callback), 3000);
    }

    public static EmojiResult getEmoji(Context context, String openid) {
        EmojiPackage2 emoji = emojiCache.get(openid);
        // A cached entry is returned only if it has content and reports itself available for this
        // context; otherwise the caller gets null.
        if (emoji != null && emoji.content != null && emoji.isAvailable(context)) {
            return new EmojiResult(emoji, "emoji");
        }

        return null;
    }

    static void fetch(HashSet<String> openids, WeakReference<AsyncCallback> callback, int base) {
        PromotionManager.getEmojiPromotions(SdkCore.getWorker(), openids, new EmojiFetchCallback(callback, base, openids));
    }
}
