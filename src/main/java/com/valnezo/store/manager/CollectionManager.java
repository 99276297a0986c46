/*
 * Keeps the user's emoji collection in memory and on disk, and routes every read and change
 * through one queue of pending callbacks. Each public operation wraps a task in a
 * CollectionListFetcher and posts it to the SDK worker. The task runs at once if the collection
 * for the current open id is loaded. Otherwise a list fetch is triggered, and CollectionSyncTask
 * uses its reply to fill the collection and drain the queue. Listeners receive a copy of the list,
 * or null while nothing is loaded, when they register and whenever notifyListeners runs.
 */
package com.valnezo.store.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.valnezo.core.AsyncCallback;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.sdk.util.JsonSupport;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.entity.api.collection.CollectionItem;
import com.valnezo.store.entity.api.collection.EmojiCollection;
import com.valnezo.store.visible.callback.CollectionExistsCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CollectionManager {

    final JsonSupport storage;

    /**
     * The open id the in-memory collection was loaded for. Fetchers compare it with each
     * response's open id before running queued tasks.
     */
    String collectionKey;

    EmojiCollection collection;

    /**
     * Set by CollectionSyncTask after a network list is applied, and cleared by fetchers when the
     * open id or collection no longer fits. While it is false, fetchers request the list.
     */
    boolean initialized = false;

    /**
     * Set while a list request is out, so further dispatches don't send another.
     */
    boolean loading = false;

    /**
     * Set by an add just before its request. While it is set, adds and existence checks are
     * refused with -4.
     */
    boolean modifying = false;

    /**
     * Tasks waiting for a usable collection. CollectionListFetcher and CollectionSyncTask fill and
     * drain this queue, and tasks are failed after waiting over a minute through failing syncs.
     */
    LinkedList<PendingCallback> pendingCallbacks = new LinkedList<>();

    /**
     * Listeners from registerListener, held weakly so the manager does not keep them alive.
     * Cleared references are skipped but stay in the list.
     */
    private ArrayList<WeakReference<CollectionListener>> weakListeners = new ArrayList<>();

    /**
     * Listeners from registerListenerOrFail, held strongly.
     */
    private ArrayList<CollectionListener> listeners = new ArrayList<>();

    public CollectionManager(Context context) {
        storage = new JsonSupport("valnezo.api.plus.COLLECTION", context);
        // Starts a load right away, so the collection is usually ready before the first request.
        loadCollection();
    }

    public enum EmojiType {
        GIF("gif"),
        STICKER("emoji");

        public final String typeName;

        EmojiType(String typeName) {
            this.typeName = typeName;
        }

        /**
         * The inverse of typeName; any other name, including null, gives null.
         */
        public static EmojiType fromName(String typeName) {
            if (TextUtils.equals(typeName, "gif")) {
                return GIF;
            } else if (TextUtils.equals(typeName, "emoji")) {
                return STICKER;
            }

            return null;
        }
    }

    public interface CollectionListener {
        void update(ArrayList<CollectionItem> newList);
    }

    public interface InitFailureCallback {
        void onCollectionInitFailure();
    }

    /**
     * Storage keys: one for the open id the saved list belongs to, and one for the list JSON
     * itself.
     */
    enum CollectionKey implements JsonSupport.JsonValue {
        OPEN_ID("O_ccc"),
        LIST("L_LLa");

        private String keyName;

        CollectionKey(String keyName) {
            this.keyName = keyName;
        }

        @Override
        public String getKey() {
            return keyName;
        }
    }

    /**
     * Saves only the list. CollectionSyncTask stores the open id it belongs to separately, before
     * calling this.
     */
    final void persistCollection() {
        if (collection != null) {
            storage.putString(CollectionKey.LIST, collection.toJson().toString());
        }
    }

    /**
     * Each listener gets its own copy, so it cannot change the manager's list.
     */
    final void notifyListeners() {
        Iterator iterator = weakListeners.iterator();
        CollectionListener collectionListener;
        while (iterator.hasNext()) {
            WeakReference<CollectionListener> ref = (WeakReference<CollectionListener>) iterator.next();
            collectionListener = ref.get();
            if (collectionListener != null) {
                if (collection != null) {
                    collectionListener.update(new ArrayList<>(collection));
                } else {
                    collectionListener.update(null);
                }
            }
        }

        iterator = listeners.iterator();
        while (iterator.hasNext()) {
            collectionListener = (CollectionListener) iterator.next();
            if (collectionListener != null) {
                if (collection != null) {
                    collectionListener.update(new ArrayList<>(collection));
                } else {
                    collectionListener.update(null);
                }
            }
        }
    }

    /**
     * The new listener is updated at once with the current state instead of waiting for the next
     * notification.
     */
    private void addListener(CollectionListener collectionListener) {
        weakListeners.add(new WeakReference(collectionListener));
        if (collection != null) {
            collectionListener.update(new ArrayList<>(collection));
        } else {
            collectionListener.update(null);
        }
    }

    public void registerListener(CollectionListener listener) {
        // Registration is posted to the background thread's handler, so it runs there rather than
        // on the caller's thread.
        BackgroundThread.handler.post(() -> addListener(listener));
    }

    private void addListenerOrFail(CollectionListener collectionListener,
                                  InitFailureCallback callback) {
        listeners.add(collectionListener);
        // Unlike registerListener, this goes through the collection queue. The AddListenerTask
        // runs once a collection is available, or is failed when syncing keeps failing past a
        // minute.
        dispatch(new AddListenerTask(this, collectionListener, callback));
    }

    public void registerListenerOrFail(CollectionListener collectionListener,
                                       InitFailureCallback callback) {
        BackgroundThread.runOnThread(() -> addListenerOrFail(collectionListener, callback));
    }

    public void addEmoji(EmojiType type, String emoji, DTOutcomeListener listener) {
        dispatch(new CollectionAddTask(this, listener, type, emoji));
    }

    public void addEmojiList(List<Pair<EmojiType, String>> emojis, DTOutcomeListener listener) {
        dispatch(new AddEmojisTask(this, listener, emojis));
    }

    public void addEmojis(List<Pair<EmojiType, String>> emojis, DTOutcomeListener listener) {
        dispatch(new AddEmojisBatchTask(this, listener, emojis));
    }

    /**
     * Every operation passes through here: message 0 carries a fetcher to the SDK worker, where
     * the callback is queued and run as the collection allows. A null callback only re-triggers
     * that processing.
     */
    void dispatch(PendingCallback callback) {
        SdkCore.getWorker().obtainMessage(0, new CollectionListFetcher(this, callback)).sendToTarget();
    }

    public void loadCollection() {
        dispatch(new RefreshTask(this));
    }

    public void removeEmoji(EmojiType type, String emoji, DTOutcomeListener listener) {
        dispatch(new CollectionRemoveTask(this, listener, type, emoji));
    }

    public void checkExists(EmojiType type, String emoji, CollectionExistsCallback callback) {
        dispatch(new CollectionExistsChecker(this, callback, type, emoji));
    }

    /**
     * An inner class, so subclasses construct it with manager.super(). createdAt lets a failing
     * sync drop callbacks older than 60000 ms.
     */
    abstract class PendingCallback implements AsyncCallback {
        final long createdAt = System.currentTimeMillis();
    }
}
