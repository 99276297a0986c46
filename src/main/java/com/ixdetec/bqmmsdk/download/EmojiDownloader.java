/*
 * Downloads sticker images on a fixed pool of three threads. download walks a list. fetchOne skips
 * any sticker whose recorded image path is already a file; otherwise it writes the main image to a
 * per-sticker file in the cache and records that path on the bean and in EmojiCache. Afterwards
 * the whole list is saved to the database, and the callback receives either the list or an error.
 */
package com.ixdetec.bqmmsdk.download;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.core.EmojiCache;
import com.ixdetec.bqmmsdk.core.EmojiLoadCallback;
import com.ixdetec.bqmmsdk.core.SdkManager;
import com.ixdetec.bqmmsdk.data.EmojiDatabase;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** Downloads the images of stickers into the cache dir and records their local paths. */
public final class EmojiDownloader {
    private static final EmojiDownloader INSTANCE = new EmojiDownloader();

    private EmojiDownloader() {
    }

    public static EmojiDownloader getInstance() {
        return INSTANCE;
    }

    static File fileFor(Emoji emoji) {
        File dir = new File(SdkManager.getInstance().getContext().getCacheDir(), "bqmm_emoji");
        // Files are named by guid; a sticker without one is named by the hash of its emo code's
        // text.
        String name = emoji.getGuid() != null ? emoji.getGuid() : String.valueOf(emoji.getEmoCode()).hashCode() + "";
        return new File(dir, name);
    }

    /** Fetches the missing files of one sticker; true when it is on disk afterwards. */
    static boolean fetchOne(Emoji emoji) {
        if (emoji.getPathofImage() != null && new File(emoji.getPathofImage()).isFile()) {
            return true;
        }
        if (emoji.getMainImage() == null) {
            return false;
        }
        File file = fileFor(emoji);
        try {
            // A file left by an earlier run is reused without downloading again; the size 0 means
            // no size limit.
            if (!file.isFile()) {
                EmojiFileFetcher.download(emoji.getMainImage(), file, 0);
            }
            emoji.setPathofImage(file.getPath());
            EmojiCache.getInstance().put(emoji);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void download(final List<Emoji> emojis, final EmojiLoadCallback callback) {
        EmojiFileFetcher.executor.execute(() -> {
            int failed = 0;
            for (Emoji e : emojis) {
                if (!fetchOne(e)) {
                    failed++;
                }
            }
            // The list is saved even when some fetches failed; those entries keep whatever image
            // path they had before.
            EmojiDatabase.getInstance().saveEmojis(emojis);
            // The callback gets an error only when the list is non-empty and every sticker failed.
            // An empty list or partial success reports the list. The callback runs on the pool
            // thread.
            if (failed == emojis.size() && failed > 0) {
                callback.onError(new IOException("No sticker image could be downloaded."));
            } else {
                callback.onEmojisLoaded(emojis);
            }
        });
    }
}
