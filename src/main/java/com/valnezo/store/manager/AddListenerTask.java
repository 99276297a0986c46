/*
 * Hands a listener a copy of the current collection, or null when the manager has none. On failure
 * it calls the optional init-failure callback and ignores the code and message.
 */
package com.valnezo.store.manager;

import java.util.ArrayList;

/** Gives a newly registered listener the collection once it is loaded. */
class AddListenerTask extends CollectionManager.PendingCallback {
    final CollectionManager manager;
    final CollectionManager.CollectionListener listener;
    final CollectionManager.InitFailureCallback failure;

    AddListenerTask(CollectionManager manager, CollectionManager.CollectionListener listener,
                    CollectionManager.InitFailureCallback failure) {
        manager.super();
        this.manager = manager;
        this.listener = listener;
        this.failure = failure;
    }

    @Override
    public void execute() {
        // The copy keeps the listener from changing the manager's own list.
        listener.update(manager.collection != null ? new ArrayList<>(manager.collection) : null);
    }

    @Override
    public void onFailure(int code, String message) {
        if (failure != null) {
            failure.onCollectionInitFailure();
        }
    }
}
