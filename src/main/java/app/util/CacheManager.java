/*
 * Measures and empties the app's internal and external cache folders. Both public methods handle
 * the internal cache first, then the external one only when the system returns it, and walk each
 * tree recursively. The summed byte count is turned into a short text by formatSize.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/** Size and clearing of the app's cache folders (internal and external cache). */
public class CacheManager {

    public static String getCacheSize(Context context) {
        long size = folderSize(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            size += folderSize(external);
        }
        return formatSize(size);
    }

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            deleteContents(external);
        }
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // A null folder, a plain file or a folder that cannot be listed gives null children, so
        // the walk stops there.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            // Subfolders are emptied before delete because File.delete fails on a folder that
            // still has entries; the two cache roots themselves are kept.
            child.delete();
        }
    }

    static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + "B";
        double kb = bytes / 1024.0;
        // Example: 1536 bytes gives 1.5, printed as "1.50KB"; Locale.US keeps a dot as the decimal
        // mark on every device.
        if (kb < 1024) return String.format(Locale.US, "%.2fKB", kb);
        double mb = kb / 1024.0;
        if (mb < 1024) return String.format(Locale.US, "%.2fMB", mb);
        return String.format(Locale.US, "%.2fGB", mb / 1024.0);
    }
}
