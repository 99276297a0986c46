/*
 * Runs actions against the store's collection and data managers on the background thread, and
 * forwards events to EventReporter.
 */
package com.valnezo.store;

import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.store.manager.CollectionManager;
import com.valnezo.store.manager.DataManager;

import java.util.function.Consumer;

/** Keyboard-side access to the store's managers (on the worker thread) and its event log. */
public final class StoreEvents {
    private StoreEvents() {
    }

    public static void trackEvent(String name, BQMMEventParam param) {
        EventReporter.trackEvent(name, param);
    }

    public static void withCollectionManager(Consumer<CollectionManager> action) {
        BackgroundThread.handler.post(() -> {
            // The manager is read when the task runs, not when it is posted. If the store is not
            // initialized or has been shut down by then, the action is dropped silently.
            CollectionManager cm = StoreManager.collectionManager();
            if (cm != null) {
                action.accept(cm);
            }
        });
    }

    public static void withDataManager(Consumer<DataManager> action) {
        BackgroundThread.handler.post(() -> {
            DataManager dm = StoreManager.dataManager();
            if (dm != null) {
                action.accept(dm);
            }
        });
    }
}
