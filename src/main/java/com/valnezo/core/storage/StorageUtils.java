/*
 * Builds SDK cache folders as cacheDir/valnezo/<group>/<name>, e.g.
 * cacheDir/valnezo/sticker/<name>.
 */
package com.valnezo.core.storage;

import android.content.Context;

import java.io.File;

/** Cache directories of the SDK, under the app's cache dir. */
public final class StorageUtils {
    private StorageUtils() {
    }

    private static File dir(Context context, String group, String name) {
        File d = new File(new File(context.getCacheDir(), "valnezo" + File.separator + group), name);
        // Missing folders and their parents are created on demand; the File is returned whether or
        // not mkdirs succeeded.
        if (!d.isDirectory()) {
            d.mkdirs();
        }
        return d;
    }

    public static File getPromotionDir(Context context, String name) {
        return dir(context, "promotion", name);
    }

    public static File getStickerDir(Context context, String name) {
        return dir(context, "sticker", name);
    }
}
