/*
 * Receives promotions fetched for a set of emoji ids. A success is merged into
 * EmojiCache.emojiCache on BackgroundThread, and then the waiting AsyncCallback runs if it still
 * exists. A failure posts an EmojiRetryTask after delay milliseconds.
 */
package com.valnezo.store.manager;

import com.valnezo.core.AsyncCallback;
import com.valnezo.core.network.EmojiPromotionListener;
import com.valnezo.core.thread.BackgroundThread;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;

/** Promotions fetched for emoji ids: cached, then the waiting work runs; failures retry with backoff. */
final class EmojiFetchCallback implements EmojiPromotionListener {
    /**
     * Weak, so this request does not keep the waiting work alive; if that work is gone, the cache
     * is still filled.
     */
    final WeakReference<AsyncCallback> reference;
    final int delay;
    final HashSet<String> ids;

    EmojiFetchCallback(WeakReference<AsyncCallback> reference, int delay, HashSet<String> ids) {
        this.reference = reference;
        this.delay = delay;
        this.ids = ids;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void success(HashMap packages) {
        BackgroundThread.handler.post(() -> {
            EmojiCache.emojiCache.putAll(packages);
            AsyncCallback callback = reference.get();
            if (callback != null) {
                callback.execute();
            }
        });
    }

    @Override
    public void failure(int code, String message) {
        // The retry task receives this callback, and with it the ids, delay and reference.
        BackgroundThread.handler.postDelayed(new EmojiRetryTask(this, code, message), delay);
    }
}
