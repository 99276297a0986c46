/*
 * Re-dispatches with no new callback through the task's manager, so only queued work and the list
 * load are retried.
 */
package com.valnezo.store.manager;

class ListSyncRetryTask implements Runnable {
    final ListSyncTask retryTask;

    ListSyncRetryTask(ListSyncTask task) {
        retryTask = task;
    }

    @Override
    public void run() {
        retryTask.callback.fetcher.manager.dispatch(null);
    }

}
