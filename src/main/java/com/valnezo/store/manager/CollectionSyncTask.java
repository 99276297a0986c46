/*
 * Applies the reply to a collection list request made by CollectionListFetcher. On status 0 it
 * records the open id and the list in memory and on disk, marks the manager initialized and runs
 * every queued task. On any other status it fails tasks that have waited too long. If any tasks
 * remain, it schedules SyncRetryTask to dispatch again ten seconds later.
 */
package com.valnezo.store.manager;

import com.valnezo.core.AsyncCallback;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.store.entity.api.collection.EmojiCollection;
import com.valnezo.store.network.ApiResponse;

import java.util.Iterator;

import org.json.JSONArray;

class CollectionSyncTask implements Runnable {
    final CollectionFetchCallback callback;

    final ApiResponse response;

    CollectionSyncTask(CollectionFetchCallback listenner, ApiResponse responese) {
        callback = listenner;
        response = responese;
    }

    @Override
    public void run() {
        if (response.status == 0) {
            callback.fetcher.manager.storage.putString(CollectionManager.CollectionKey.OPEN_ID, callback.openId);
            EmojiCollection collection = (EmojiCollection) response.data;
            // A missing list becomes an empty one, so queued tasks never see a null collection
            // after this branch.
            if (collection == null) {
                collection = new EmojiCollection(new JSONArray());
            }

            // The key and collection are set before the queue runs, because queued tasks read
            // both.
            callback.fetcher.manager.collectionKey = callback.openId;
            callback.fetcher.manager.collection = collection;
            callback.fetcher.manager.persistCollection();
            // Clearing loading and setting initialized stop later dispatches from requesting the
            // list again.
            callback.fetcher.manager.loading = false;
            callback.fetcher.manager.initialized = true;

            Iterator iterator = callback.fetcher.manager.pendingCallbacks.iterator();
            while (iterator.hasNext()) {
                // This local shadows the callback field only inside the loop; the line after the
                // loop uses the field again.
                AsyncCallback callback = (AsyncCallback) iterator.next();
                callback.execute();
            }
            callback.fetcher.manager.pendingCallbacks.clear();
        } else {
            long t = System.currentTimeMillis();
            Iterator iterator = callback.fetcher.manager.pendingCallbacks.iterator();
            // fail callbacks that have waited longer than a minute
            while (iterator.hasNext()) {
                CollectionManager.PendingCallback callback = (CollectionManager.PendingCallback) iterator.next();
                // Example: a task created 61000 ms ago fails now, while one created 30000 ms ago
                // stays queued for the retry.
                if (t - callback.createdAt > 60000L) {
                    callback.onFailure(20001, "CLS sync failed with code " + response.status + " because of " + response.message);
                    iterator.remove();
                }
            }

            if (!callback.fetcher.manager.pendingCallbacks.isEmpty()) {
                BackgroundThread.handler.postDelayed(new SyncRetryTask(this), 10000L);
            }
            // Cleared even when a retry is scheduled, so the retry's dispatch can send a new
            // request.
            callback.fetcher.manager.loading = false;
        }
    }
}
