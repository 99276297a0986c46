/*
 * Runs after a failed sync and dispatches with no new callback, re-triggering the list load for
 * tasks still queued.
 */
package com.valnezo.store.manager;

class SyncRetryTask implements Runnable {
    final CollectionSyncTask syncTask;

    SyncRetryTask(CollectionSyncTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void run() {
        syncTask.callback.fetcher.manager.dispatch(null);
    }

}
