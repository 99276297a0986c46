/*
 * Single download coordinator for sticker packages. startDownload lets only one task per guid run
 * at a time, fetches the sticker list from the store if needed, and moves the work to
 * EmojiFileFetcher.executor. run fetches each sticker's image in turn and stops at the first
 * failure. finish frees the guid, and on success saves the package to the database, the SDK prefs
 * and StoreManager. Each step goes through report, which updates the task, calls listeners on the
 * current thread and posts observer updates to the main thread.
 */
package com.ixdetec.bqmmsdk.download;

import android.os.Handler;
import android.os.Looper;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.data.EmojiDatabase;
import com.ixdetec.bqmmsdk.download.event.DownloadEvent;
import com.ixdetec.bqmmsdk.download.event.DownloadListener;
import com.ixdetec.bqmmsdk.download.task.DownloadObserver;
import com.ixdetec.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmsdk.utils.SdkPrefs;
import com.valnezo.store.StoreApi;
import com.valnezo.store.StoreManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads whole sticker packages: the sticker list (from the store when the package has none),
 * then every image; reports progress to listeners (keyboard) and observers (store screens, on the
 * main thread). A finished package is saved and joins the user's packages.
 */
public final class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    /**
     * Copy-on-write lists let report iterate while other threads register or unregister.
     */
    private final CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<DownloadObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Guarded by this. A guid is present from startDownload until finish.
     */
    private final HashMap<String, DownloadTask> running = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void register(DownloadListener l) {
        // Registering the same listener twice has no effect.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void unregister(DownloadListener l) {
        listeners.remove(l);
    }

    public void addObserver(DownloadObserver o) {
        if (!observers.contains(o)) {
            observers.add(o);
        }
    }

    public void removeObserver(DownloadObserver o) {
        observers.remove(o);
    }

    public synchronized boolean isDownloading(String guid) {
        return running.containsKey(guid);
    }

    private void report(DownloadTask task, DownloadTask.State state, float done, float total) {
        task.update(state, done, total);
        // DONE and FAIL map to the matching event states; every other task state is reported as
        // DOWNLOADING.
        DownloadEvent.State es = state == DownloadTask.State.DONE ? DownloadEvent.State.DONE
                : state == DownloadTask.State.FAIL ? DownloadEvent.State.FAIL : DownloadEvent.State.DOWNLOADING;
        DownloadEvent event = new DownloadEvent(task.getEmojiPackage(), es, done, total);
        // Listeners run on the reporting thread, which is the executor thread or the store
        // callback's thread, not the main thread.
        for (DownloadListener l : listeners) {
            l.onDownloadEvent(event);
        }
        // Observers receive the task itself and read its state when the post runs, which can be
        // after later reports have updated it.
        main.post(() -> {
            for (DownloadObserver o : observers) {
                o.notifyUpdate(task);
            }
        });
    }

    public void startDownload(final EmojiPackage pkg) {
        if (pkg == null || pkg.getGuid() == null) {
            return;
        }
        final DownloadTask task;
        // The check and the put share one lock, so two starts for the same guid create one task
        // and the second returns without a report.
        synchronized (this) {
            if (running.containsKey(pkg.getGuid())) {
                return;
            }
            task = new DownloadTask(pkg);
            running.put(pkg.getGuid(), task);
        }
        // With no sticker list, a store lookup comes first; if it fails, the task ends with a FAIL
        // report.
        if (pkg.getEmojis() == null || pkg.getEmojis().isEmpty()) {
            StoreApi.findPackage(pkg.getGuid(), new EmojiPackage.FindOneCallback() {
                @Override
                public void onSuccess(EmojiPackage found) {
                    pkg.setEmojis(found.getEmojis());
                    // The caller's name is kept unless it is null, but the author fields are
                    // always replaced with the store's values.
                    if (pkg.getName() == null) {
                        pkg.setName(found.getName());
                    }
                    // A package started by guid and name (the keyboard's Hot tab) keeps the store's author.
                    pkg.setAuthorGUID(found.getAuthorGUID());
                    pkg.setAuthorName(found.getAuthorName());
                    pkg.setAuthorIcon(found.getAuthorIcon());
                    pkg.setAuthorDescription(found.getAuthorDescription());
                    // The image downloads run on the executor rather than on the lookup callback's
                    // thread.
                    EmojiFileFetcher.executor.execute(() -> run(task));
                }

                @Override
                public void onFailure(String message) {
                    finish(task, false);
                }
            });
        } else {
            EmojiFileFetcher.executor.execute(() -> run(task));
        }
    }

    private void run(DownloadTask task) {
        EmojiPackage pkg = task.getEmojiPackage();
        List<Emoji> emojis = pkg.getEmojis() != null ? pkg.getEmojis() : new ArrayList<>();
        int total = emojis.size();
        int done = 0;
        // A first report of 0 of total is sent before any image is fetched.
        report(task, DownloadTask.State.DOWNLOADING, 0, total);
        for (Emoji e : emojis) {
            // Stickers without a package id get the package's guid, so queryEmojis and
            // removePackage can find them later.
            if (e.getPackageId() == null) {
                e.setPackageId(pkg.getGuid());
            }
            // The first failed image ends the whole package as failed, and later stickers are not
            // tried.
            if (!EmojiDownloader.fetchOne(e)) {
                finish(task, false);
                return;
            }
            done++;
            report(task, DownloadTask.State.DOWNLOADING, done, total);
        }
        // An empty list counts as failure. With 3 stickers that all succeed, the reports are 0/3,
        // 1/3, 2/3 and 3/3, then DONE.
        finish(task, total > 0);
    }

    private void finish(DownloadTask task, boolean ok) {
        EmojiPackage pkg = task.getEmojiPackage();
        synchronized (this) {
            // The guid is freed before saving, so a new start for the same package is accepted
            // while this finish is still running.
            running.remove(pkg.getGuid());
        }
        if (ok) {
            pkg.setDownstate("1");
            EmojiDatabase.getInstance().savePackage(pkg);
            SdkPrefs.getInstance().setPackageDownState(pkg.getGuid(), "1");
            StoreManager.onPackageDownloaded(pkg);
        }
        // The final DONE or FAIL report reuses the task's own progress and total instead of new
        // numbers.
        report(task, ok ? DownloadTask.State.DONE : DownloadTask.State.FAIL, task.getProgress(), task.getTotal());
    }
}
