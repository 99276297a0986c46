/*
 * Serves the keyboard its downloaded packages from EmojiDatabase, the store's recommendations
 * through RecommendManager, and change events to registered DataListeners. Lookups and listener
 * calls run as runnables posted to BackgroundThread.handler. fetchRecommend races the store answer
 * against a 3 s timeout and delivers one result, while package and order notifications go to every
 * listener.
 */
package com.valnezo.store.manager;

import android.content.Context;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.data.EmojiDatabase;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.sdk.callback.ResultCallback;
import com.valnezo.store.model.data.emoji.PackageEntry;
import com.valnezo.store.model.data.emoji.RecommendPackageResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** The user's downloaded packages (keyboard tabs) and the store's recommendations. */
public class DataManager {
    public interface DataListener {
        void onGuidsChanged(ArrayList<String> guids);

        void onPackageAdded(PackageEntry entry);

        void onPackageRemoved(PackageEntry entry);
    }

    public interface RecommendListener {
        void onLoaded(RecommendPackageResponse recommend, ArrayList<String> packageGuids);
    }

    /**
     * Copy-on-write, so the posted loops iterate a snapshot and listeners may be added or removed
     * meanwhile without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<DataListener> listeners = new CopyOnWriteArrayList<>();
    static final long RECOMMEND_WAIT_MS = 3000L;
    private final RecommendManager recommendManager;

    public DataManager(Context context) {
        recommendManager = new RecommendManager(context);
    }

    /**
     * A null emoji list becomes an empty array, so entries is not null.
     */
    static PackageEntry toEntry(EmojiPackage p, List<Emoji> emojis) {
        return new PackageEntry(p.getGuid(), p.getName(), p.getCover(),
                emojis != null ? emojis.toArray(new Emoji[0]) : new Emoji[0]);
    }

    /** Guids of the downloaded packages, in the user's order. */
    public ArrayList<String> localGuids() {
        ArrayList<String> guids = new ArrayList<>();
        for (EmojiPackage p : EmojiDatabase.getInstance().queryPackages()) {
            guids.add(p.getGuid());
        }
        return guids;
    }

    public void addListener(DataListener listener) {
        // A listener already registered is not added again, so it does not get each event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Recommendations with the local packages. The keyboard does not wait for the store longer
     * than RECOMMEND_WAIT_MS: then it gets null (a late answer is still cached for next time).
     * Preloads are downloaded.
     */
    public void fetchRecommend(final RecommendListener listener, DataListener dataListener) {
        addListener(dataListener);
        // Set by whichever comes first, the timeout or the answer; the other then does nothing, so
        // listener.onLoaded runs at most once.
        final AtomicBoolean delivered = new AtomicBoolean(false);
        final Runnable giveUp = () -> {
            if (delivered.compareAndSet(false, true)) {
                listener.onLoaded(null, localGuids());
            }
        };
        // If no answer has arrived after 3000 ms, giveUp delivers null recommendations with the
        // local guids.
        BackgroundThread.handler.postDelayed(giveUp, RECOMMEND_WAIT_MS);
        recommendManager.load(new RecommendManager.PreloadCallback() {
            @Override
            public void onLoaded(RecommendPackageResponse recommend, String[] preloadIds) {
                BackgroundThread.handler.post(() -> {
                    ArrayList<String> local = localGuids();
                    // Preload downloads start even after the timeout has fired, and only for ids
                    // not already downloaded. A cached answer comes with null ids, so nothing is
                    // downloaded then.
                    if (preloadIds != null) {
                        HashSet<String> have = new HashSet<>(local);
                        for (String id : preloadIds) {
                            if (id != null && !have.contains(id)) {
                                DownloadManager.getInstance().startDownload(new EmojiPackage(id, null));
                            }
                        }
                    }
                    if (delivered.compareAndSet(false, true)) {
                        // Cancels the pending timeout.
                        BackgroundThread.handler.removeCallbacks(giveUp);
                        listener.onLoaded(recommend, local);
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure gives up at once instead of waiting out the timeout.
                BackgroundThread.handler.post(giveUp);
            }
        });
    }

    /** The downloaded packages of the given guids, with their stickers. */
    public void fetchPackages(final ArrayList<String> guids, final ResultCallback<HashMap<String, PackageEntry>> callback) {
        // Copied before posting, so the caller's later changes do not affect the lookup.
        final ArrayList<String> wanted = new ArrayList<>(guids);
        BackgroundThread.handler.post(() -> {
            try {
                HashMap<String, PackageEntry> result = new HashMap<>();
                EmojiDatabase db = EmojiDatabase.getInstance();
                for (EmojiPackage p : db.queryPackages()) {
                    // Guids that are not downloaded are simply absent from the map; a
                    // RuntimeException from the database reaches the callback as code 500.
                    if (wanted.contains(p.getGuid())) {
                        result.put(p.getGuid(), toEntry(p, db.queryEmojis(p.getGuid())));
                    }
                }
                callback.onSuccess(result);
            } catch (RuntimeException e) {
                callback.onFailure(500, e.getMessage());
            }
        });
    }

    public void packageAdded(final EmojiPackage pkg) {
        BackgroundThread.handler.post(() -> {
            PackageEntry entry = toEntry(pkg, pkg.getEmojis());
            for (DataListener l : listeners) {
                l.onPackageAdded(entry);
            }
        });
    }

    public void packageRemoved(final String guid) {
        BackgroundThread.handler.post(() -> {
            // Only the guid is known for a removed package; name and cover are null and entries is
            // empty.
            PackageEntry entry = new PackageEntry(guid, null, null, new Emoji[0]);
            for (DataListener l : listeners) {
                l.onPackageRemoved(entry);
            }
        });
    }

    public void orderChanged(final List<String> guids) {
        BackgroundThread.handler.post(() -> {
            for (DataListener l : listeners) {
                // Each listener gets its own copy, but the caller's list is read when the runnable
                // runs, not when orderChanged is called.
                l.onGuidsChanged(new ArrayList<>(guids));
            }
        });
    }
}
