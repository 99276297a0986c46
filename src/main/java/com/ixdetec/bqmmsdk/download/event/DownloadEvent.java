/*
 * Immutable snapshot of one package's download, giving its state plus the downloaded and total
 * sticker counts as floats, for DownloadListener.
 */
package com.ixdetec.bqmmsdk.download.event;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

/** A package download changed: how many of its stickers are on disk. */
public class DownloadEvent {
    public enum State {
        DOWNLOADING, DONE, FAIL
    }

    public final State state;
    private final EmojiPackage pkg;
    /**
     * Dividing downloaded by total gives the fraction done; guard against a total of 0 before
     * dividing.
     */
    private final float downloaded;
    private final float total;

    public DownloadEvent(EmojiPackage pkg, State state, float downloaded, float total) {
        this.pkg = pkg;
        this.state = state;
        this.downloaded = downloaded;
        this.total = total;
    }

    public EmojiPackage getPackage() {
        return pkg;
    }

    public float getDownloaded() {
        return downloaded;
    }

    public float getTotal() {
        return total;
    }
}
