/*
 * Mutable download record of one package for DownloadObserver; it starts WAITING with zero
 * progress, and update moves it on.
 */
package com.ixdetec.bqmmsdk.download.task;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

/** The download of one package: state and progress in stickers. */
public class DownloadTask {
    public enum State {
        WAITING, DOWNLOADING, DONE, FAIL
    }

    /**
     * Volatile so that a UI thread reading state, progress or total sees what the download thread
     * last wrote.
     */
    public volatile State state = State.WAITING;
    private final EmojiPackage emojiPackage;
    private volatile float progress;
    private volatile float total;

    public DownloadTask(EmojiPackage emojiPackage) {
        this.emojiPackage = emojiPackage;
    }

    public EmojiPackage getEmojiPackage() {
        return emojiPackage;
    }

    public float getProgress() {
        return progress;
    }

    public float getTotal() {
        return total;
    }

    /**
     * Writes the three fields one after another; each is published on its own.
     */
    public void update(State state, float progress, float total) {
        this.state = state;
        this.progress = progress;
        this.total = total;
    }
}
