/*
 * Runs on the SDK worker for every manager dispatch, queuing the given callback and deciding how
 * the queue can be served. Queued callbacks run at once when the loaded collection belongs to the
 * response's open id. Otherwise a list stored on disk for that open id is parsed and used.
 * Whenever the manager is not initialized and no load is running, a list request is sent, and its
 * reply is handled with the requested open id. Callbacks stay in the manager's shared queue until
 * one of these paths runs and clears them.
 */
package com.valnezo.store.manager;

import android.text.TextUtils;

import com.valnezo.core.AsyncCallback;
import com.valnezo.sdk.async.AbstractCallback;
import com.valnezo.core.network.Session;
import com.valnezo.a.c.request.RequestResult;
import com.valnezo.a.c.request.RequestTask;
import com.valnezo.sdk.SdkCore;
import com.valnezo.store.entity.api.collection.EmojiCollection;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

class CollectionListFetcher extends RequestTask<CollectionManager.PendingCallback> {
    final CollectionManager manager;

    CollectionListFetcher(CollectionManager manager, CollectionManager.PendingCallback callback) {
        super(callback);
        this.manager = manager;
    }

    @Override
    protected void doProcess(RequestResult result, CollectionManager.PendingCallback pendingCallback) {
        // Retry tasks dispatch null, which queues nothing and only re-runs the checks below for
        // callbacks already waiting.
        if (pendingCallback != null) {
            manager.pendingCallbacks.add(pendingCallback);
        }

        String requestOpenId = ((Session.CollectionResponse) result).openId;
        // The in-memory collection serves the queue only when it was loaded for the same open id
        // as this response. A different open id clears initialized so a fresh list is requested.
        if (TextUtils.equals(requestOpenId, manager.collectionKey)) {
            if (manager.collection != null) {
                Iterator iterator = manager.pendingCallbacks.iterator();
                while (iterator.hasNext()) {
                    ((AsyncCallback) iterator.next()).execute();
                }
                manager.pendingCallbacks.clear();
            } else {
                // A matching key with no collection loaded also forces a reload.
                manager.initialized = false;
            }
        } else {
            manager.initialized = false;
        }

        // fall back to the locally stored list of the same user
        if (!manager.pendingCallbacks.isEmpty()) {
            String localOpenId = manager.storage.getString(CollectionManager.CollectionKey.OPEN_ID, null);
            if (TextUtils.equals(requestOpenId, localOpenId)) {
                String listJson = manager.storage.getString(CollectionManager.CollectionKey.LIST, null);
                if (listJson != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(listJson);
                        // The disk copy serves the queue but leaves initialized unchanged. If
                        // initialized was false, a network request still follows and replaces this
                        // list.
                        manager.collection = new EmojiCollection(jsonArray);
                        manager.collectionKey = localOpenId;

                        Iterator iterator = manager.pendingCallbacks.iterator();
                        while (iterator.hasNext()) {
                            ((AsyncCallback) iterator.next()).execute();
                        }
                        manager.pendingCallbacks.clear();
                    } catch (Exception e) {
                        // An unreadable stored list is ignored, and the callbacks stay queued for
                        // the network load.
                        e.printStackTrace();
                    }
                }
            }
        }

        // loading prevents a second request while one is out; CollectionSyncTask clears it when
        // the reply is handled.
        if (!manager.initialized && !manager.loading) {
            manager.loading = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("third_key", SdkCore.getThirdKey());
            params.put("ssl_res", "true");
            SdkCore.getWorker().request("/user/collect/list", params,
                    new CollectionFetchCallback(this, AbstractCallback.CallbackContext.Current, requestOpenId));
        }
    }
}
