/*
 * Runs on BackgroundThread after the list fetch fails. It clears the manager's loading flag, then
 * walks the pending callbacks and fails and removes each one older than 60000 ms.
 */
package com.valnezo.store.manager;

import com.valnezo.core.thread.BackgroundThread;

import java.util.Iterator;

/** The collection list could not be fetched: old waiting work fails, the rest retries in 10 s. */
final class ListSyncTask implements Runnable {
    final CollectionFetchCallback callback;
    final int code;
    final String message;

    ListSyncTask(CollectionFetchCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        CollectionManager manager = callback.fetcher.manager;
        manager.loading = false;
        long now = System.currentTimeMillis();
        Iterator<CollectionManager.PendingCallback> it = manager.pendingCallbacks.iterator();
        while (it.hasNext()) {
            CollectionManager.PendingCallback pending = it.next();
            // Example: a callback created 70 s ago fails with "CLS list failed because of" plus
            // the message, while one from 5 s ago stays and keeps the retry going.
            if (now - pending.createdAt > 60000L) {
                pending.onFailure(code, "CLS list failed because of " + message);
                it.remove();
            }
        }
        // With nothing left waiting, no retry is scheduled.
        if (!manager.pendingCallbacks.isEmpty()) {
            BackgroundThread.handler.postDelayed(new ListSyncRetryTask(this), 10000L);
        }
    }
}
