/*
 * Holds the store's process-wide state in static fields: the app context, the TokenHandler
 * dispatcher, the collection and data managers, the send-message listener, and weak references to
 * the bound keyboard and edit view. initialize stores the credentials in SdkCore, initializes the
 * libraries and resource tables, creates the managers and schedules event uploads. shutdown
 * unbinds the keyboard and clears all of this state except the dispatcher. While the managers are
 * null, before initialize or after shutdown, collection operations fail through their listener and
 * package notices are skipped.
 */
package com.valnezo.store;

import android.app.Activity;
import android.content.Context;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.core.SdkManager;
import com.ixdetec.bqmmsdk.data.EmojiDatabase;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.manager.CollectionManager;
import com.valnezo.store.manager.ColorResources;
import com.valnezo.store.manager.DataManager;
import com.valnezo.store.manager.ResourceIds;
import com.valnezo.store.network.TokenHandler;
import com.valnezo.store.overlay.StoreInputHelper;
import com.valnezo.store.visible.callback.CollectionExistsCallback;
import com.valnezo.store.visible.config.DTStoreCollectionManagerConfigProvider;
import com.valnezo.store.visible.config.DTStoreDefaultCollectionManagerConfigProvider;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;

import java.lang.ref.WeakReference;
import java.util.List;

import dd.AppContext;

/** State of the sticker store: credentials, store API dispatcher, collection and packages. */
public final class StoreManager {
    public static DTStoreCollectionManagerConfigProvider configProvider = new DTStoreDefaultCollectionManagerConfigProvider();
    private static volatile Context context;
    private static TokenHandler store;
    private static CollectionManager collectionManager;
    private static DataManager dataManager;
    private static DTStoreSendMessageListener sendMessageListener;
    /**
     * Weak references keep the store from holding a keyboard or edit view alive once its screen is
     * gone. An empty reference means nothing is bound.
     */
    private static WeakReference<DTStoreKeyboard> keyboard = new WeakReference<>(null);
    private static WeakReference<DTStoreEditView> editView = new WeakReference<>(null);

    private StoreManager() {
    }

    public static synchronized void initialize(Context appContext, String appId, String appSecret) {
        context = appContext;
        AppContext.init(appContext);
        SdkCore.appId = appId;
        SdkCore.appSecret = appSecret;
        SdkManager.getInstance().init(appContext);
        ResourceIds.init(appContext);
        ColorResources.init(appContext);
        // The dispatcher is replaced on every initialize, dropping any one that store() created
        // earlier.
        store = new TokenHandler(SdkCore.getWorker());
        collectionManager = new CollectionManager(appContext);
        dataManager = new DataManager(appContext);
        BackgroundThread.schedule(BackgroundThread.Task.STORE_EVENT_UPLOAD, SdkCore::uploadEvents);
    }

    public static boolean isInitialized() {
        // This depends only on context, which shutdown clears.
        return context != null;
    }

    /** The context stores of the SDK (token store...) are opened with. */
    public static Context getAccessToken() {
        // Before initialize, or after shutdown, this falls back to AppContext.get().
        return context != null ? context : AppContext.get();
    }

    public static synchronized TokenHandler store() {
        // The dispatcher is created on first use, so store calls also work before initialize;
        // shutdown does not clear it.
        if (store == null) {
            store = new TokenHandler(SdkCore.getWorker());
        }
        return store;
    }

    public static String getThirdKey() {
        // A null configProvider falls back to a new default provider on each call.
        DTStoreCollectionManagerConfigProvider p = configProvider != null ? configProvider
                : new DTStoreDefaultCollectionManagerConfigProvider();
        return p.getThirdKey();
    }

    public static synchronized CollectionManager collectionManager() {
        return collectionManager;
    }

    public static synchronized DataManager dataManager() {
        return dataManager;
    }

    public static synchronized void shutdown() {
        DTStoreKeyboard kb = keyboard.get();
        if (kb != null) {
            // The keyboard is unbound before the references are cleared, while it can still be
            // reached.
            kb.unbind();
        }
        keyboard = new WeakReference<>(null);
        editView = new WeakReference<>(null);
        sendMessageListener = null;
        collectionManager = null;
        dataManager = null;
        context = null;
    }

    /** Forgets the user's collection (another user signs in) and loads it again. */
    public static void reset() {
        CollectionManager cm = collectionManager();
        if (cm != null) {
            // This only reloads the collection, and does nothing while the store is not
            // initialized.
            cm.loadCollection();
        }
    }

    public static void setSendMessageListener(DTStoreSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public static DTStoreSendMessageListener getSendMessageListener() {
        return sendMessageListener;
    }

    public static void bindKeyboard(DTStoreKeyboard kb) {
        keyboard = new WeakReference<>(kb);
        // Replaces any earlier reference without unbinding that keyboard; only shutdown calls
        // unbind.
        kb.bind();
    }

    public static void bindEditView(DTStoreEditView view) {
        editView = new WeakReference<>(view);
        // Only views whose context is an Activity are registered with that activity's
        // StoreInputHelper, which is then made active. Views with any other context just keep the
        // reference.
        if (view.getContext() instanceof Activity) {
            StoreInputHelper helper = StoreInputHelper.getOrCreate((Activity) view.getContext());
            if (helper != null) {
                helper.addEditView(view);
                helper.setActive(true);
            }
        }
    }

    public static DTStoreEditView getEditView() {
        return editView.get();
    }

    private static boolean ready(DTOutcomeListener listener) {
        // Reports -1 "Store is not initialized." to the listener, if there is one, and tells the
        // caller to stop.
        if (collectionManager() == null) {
            if (listener != null) {
                listener.onFailure(-1, "Store is not initialized.");
            }
            return false;
        }
        return true;
    }

    public static void addToCollection(CollectionManager.EmojiType type, String emoji, DTOutcomeListener listener) {
        if (ready(listener)) {
            collectionManager().addEmoji(type, emoji, listener);
        }
    }

    public static void removeFromCollection(CollectionManager.EmojiType type, String emoji, DTOutcomeListener listener) {
        if (ready(listener)) {
            collectionManager().removeEmoji(type, emoji, listener);
        }
    }

    public static void checkCollectionExists(CollectionManager.EmojiType type, String emoji, CollectionExistsCallback callback) {
        if (collectionManager() == null) {
            // The callback must not be null here; it gets the same -1 failure that ready reports.
            callback.onFailure(-1, "Store is not initialized.");
        } else {
            collectionManager().checkExists(type, emoji, callback);
        }
    }

    /** A package finished downloading: it joins the user's packages. */
    public static void onPackageDownloaded(EmojiPackage pkg) {
        DataManager dm = dataManager();
        if (dm != null) {
            dm.packageAdded(pkg);
        }
    }

    public static void removePackage(String guid) {
        // The database entry is removed even when the store is not initialized; only the
        // DataManager notice depends on initialization.
        EmojiDatabase.getInstance().removePackage(guid);
        DataManager dm = dataManager();
        if (dm != null) {
            dm.packageRemoved(guid);
        }
    }

    public static void reorderPackages(List<String> guids) {
        // The order is saved to the database first, and then the DataManager is told about it.
        EmojiDatabase.getInstance().updateOrder(guids);
        DataManager dm = dataManager();
        if (dm != null) {
            dm.orderChanged(guids);
        }
    }
}
