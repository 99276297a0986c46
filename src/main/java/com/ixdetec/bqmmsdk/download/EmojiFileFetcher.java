/*
 * Fetches a file from a URL to a local path. fetch answers at once when the file is already on
 * disk, and fails at once when the path or URL is null; otherwise it runs download on a pool
 * thread. download streams the HTTP body into a sibling ".part" file and renames it onto the
 * destination only after the whole body has been read within the size limit.
 */
package com.ixdetec.bqmmsdk.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Gets a sticker image file: the local path when it is there, else downloads the url to it. */
public final class EmojiFileFetcher {
    public interface FileCallback {
        void onPathReady(String path);

        void onFailed();
    }

    /**
     * Shared by fetch and EmojiDownloader, so at most three downloads run at a time.
     */
    static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private EmojiFileFetcher() {
    }

    /** size: the largest byte count accepted (0 = no limit). */
    public static void fetch(final String path, final String url, final int size, final FileCallback callback) {
        // On this path and the null check below, the callback runs on the caller's thread; only
        // the download path calls it from a pool thread.
        if (path != null && new File(path).isFile()) {
            callback.onPathReady(path);
            return;
        }
        if (path == null || url == null) {
            callback.onFailed();
            return;
        }
        executor.execute(() -> {
            try {
                download(url, new File(path), size);
                callback.onPathReady(path);
            } catch (IOException e) {
                callback.onFailed();
            }
        });
    }

    static void download(String url, File dest, int maxSize) throws IOException {
        File dir = dest.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can't create " + dir);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // Writing to the .part file first means dest appears only once complete, which the
            // isFile checks in fetch and EmojiDownloader rely on.
            File tmp = new File(dest.getPath() + ".part");
            long total = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    total += n;
                    // The limit is checked before writing. With maxSize 10000 and full 8192-byte
                    // reads, the second read makes total 16384 and throws before those bytes reach
                    // the file.
                    if (maxSize > 0 && total > maxSize) {
                        throw new IOException("File too large: " + url);
                    }
                    out.write(buf, 0, n);
                }
            }
            if (!tmp.renameTo(dest)) {
                throw new IOException("Can't move " + tmp);
            }
        } finally {
            conn.disconnect();
        }
    }
}
