/*
 * Gives the absolute path of a "video" folder inside the cache directory, created once when the
 * class is first used.
 */
package app.util;

import android.content.Context;

import java.io.File;

import dd.AppContext;

/** Where media files are written: videoDir ends with a separator. */
public final class PathConfig {
    public static final String videoDir;

    static {
        Context c = AppContext.getContext();
        // Without an application context it falls back to the JVM temp directory.
        File base = c != null ? c.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "video");
        // The result of mkdirs is not checked, because an existing folder makes it return false.
        dir.mkdirs();
        videoDir = dir.getAbsolutePath() + File.separator;
    }

    private PathConfig() {
    }
}
