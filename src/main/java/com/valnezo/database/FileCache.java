package com.valnezo.database;

import android.text.TextUtils;
import android.util.Base64;

import com.valnezo.sdk.core.cache.Cacheable;
import com.valnezo.sdk.core.parser.Serializer;
import com.valnezo.sdk.util.FileUtils;
import com.valnezo.sdk.util.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The {@link Cacheable} file cache.
 * <p>
 * Cache data in file system, not in memory.
 * <p>
 * A cache key can contain some unsafe path chars, such as '\\', '/', etc., so the
 * key is encoded to keep the file path legal: the hex hash code of the key followed
 * by its URL-safe Base64 form, split as "xx/xx/rest", where the rest is cut into
 * parts of at most 255 chars.
 *
 */
public class FileCache<V extends Cacheable> {
    private File cacheDir;
    private Serializer<V> serializer;

    public FileCache(File cacheDir, Serializer<V> serializer) {
        this.cacheDir = cacheDir;
        this.serializer = serializer;
    }

    /**
     * Example: a hashed string of 600 chars gives 5 parts of lengths 2, 2, 255, 255 and 86. With 4
     * chars or fewer it gives at most "xx/yy".
     */
    private static String toHashedPath(String key) {
        // A negative hashCode prints as 8 hex digits of its two's-complement form.
        String hashed = String.format("%x", key.hashCode());
        // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP omits line breaks, so the
        // output holds no path separator. The bytes use the platform default charset.
        hashed += Base64.encodeToString(key.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        int len = hashed.length();

        // Split path into "dir1/sub_dir1/file1", with parts after the first two of at most 255 chars
        int numSubPath;
        int beginIndex;
        String[] arrHashed;
        if (len <= 2) {
            arrHashed = new String[]{hashed};
        } else if (len <= 4) {
            arrHashed = new String[]{hashed.substring(0, 2), hashed.substring(2)};
        } else {
            numSubPath = (int) Math.ceil((len - 4) / 255d) + 2;
            arrHashed = new String[numSubPath];
            arrHashed[0] = hashed.substring(0, 2);
            arrHashed[1] = hashed.substring(2, 4);

            for (int i = 2; i < numSubPath; ++i) {
                beginIndex = (i - 2) * 255 + 4;
                arrHashed[i] = hashed.substring(beginIndex, beginIndex + 255 < len ? beginIndex + 255 : len);
            }
        }

        return TextUtils.join("/", arrHashed);
    }

    private File getFile(String key) {
        return new File(this.cacheDir + File.separator + toHashedPath(key));
    }

    /**
     * Returns null when the file is missing or empty, or when deserializing fails.
     */
    public V get(String key) {
        File file = getFile(key);
        // length() is 0 for a missing file, so the size test also covers that case.
        long size = file.length();
        if (file.exists() && size > 0) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                V value = serializer.deserialize(is, size);
                return value;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly((Closeable) is);
            }
        }
        return null;
    }

    /**
     * Errors are only printed. A failed write can leave a partial file, which get will still try
     * to read.
     */
    public void put(String key, V value) {
        File file = getFile(key);
        FileOutputStream out = null;
        try {
            if (file.exists())
                FileUtils.delete(file);
            File dir = file.getParentFile();
            // A plain file at the parent path is removed so that mkdirs can create the directory.
            if (!dir.isDirectory())
                dir.delete();
            if (!dir.exists())
                dir.mkdirs();

            out = new FileOutputStream(file);
            value.writeTo(out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
