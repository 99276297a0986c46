/*
 * Reads an image from the app's assets into a BitmapDrawable, decoding it before the superclass
 * constructor runs.
 */
package com.valnezo.sdk.widget.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/** A picture read from the app's assets; IOException when it is missing or unreadable. */
public class AssetDrawable extends BitmapDrawable {
    public AssetDrawable(Resources resources, String assetName) throws IOException {
        super(resources, decode(resources, assetName));
    }

    private static Bitmap decode(Resources resources, String assetName) throws IOException {
        try (InputStream in = resources.getAssets().open(assetName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null rather than throwing for data it cannot decode, so that
            // case also becomes an IOException. The stream is closed either way.
            if (bitmap == null) {
                throw new IOException("Not an image: " + assetName);
            }
            return bitmap;
        }
    }
}
