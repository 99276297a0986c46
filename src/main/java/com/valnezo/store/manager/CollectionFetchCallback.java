/*
 * Moves the handling of one open id's collection list answer to BackgroundThread. A success body
 * is parsed into an ApiResponse on the thread that delivers it, and a CollectionSyncTask carrying
 * it is posted; a failure posts a ListSyncTask with the code and message. Each task gets this
 * callback, through which ListSyncTask reaches the fetcher's manager.
 */
package com.valnezo.store.manager;

import com.valnezo.a.c.request.HttpRequest;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.sdk.async.AbstractCallback;
import com.valnezo.store.entity.api.collection.EmojiCollection;
import com.valnezo.store.network.ApiResponse;

/** Answer of /user/collect/list for an open id; handled on the worker thread. */
final class CollectionFetchCallback extends HttpRequest.ResultCallback2<String> {
    final CollectionListFetcher fetcher;
    final String openId;

    CollectionFetchCallback(CollectionListFetcher fetcher, AbstractCallback.CallbackContext context, String openId) {
        super(context);
        this.fetcher = fetcher;
        this.openId = openId;
    }

    @Override
    protected void onSuccess(String body) {
        BackgroundThread.handler.post(new CollectionSyncTask(this, new ApiResponse<>(body, EmojiCollection.PARSER)));
    }

    @Override
    public void onFailure(int code, String message) {
        BackgroundThread.handler.post(new ListSyncTask(this, code, message));
    }
}
