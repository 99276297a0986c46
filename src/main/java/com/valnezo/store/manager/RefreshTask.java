/*
 * When executed, tells the manager to notify its collection listeners. A failure is only logged
 * under the ValnezoStore tag, with no caller to inform.
 */
package com.valnezo.store.manager;

import android.util.Log;

/** Loads the collection and hands it to the listeners. */
class RefreshTask extends CollectionManager.PendingCallback {
    final CollectionManager manager;

    RefreshTask(CollectionManager manager) {
        manager.super();
        this.manager = manager;
    }

    @Override
    public void execute() {
        manager.notifyListeners();
    }

    @Override
    public void onFailure(int code, String message) {
        Log.w("ValnezoStore", "Collection refresh failed " + code + " " + message);
    }
}
