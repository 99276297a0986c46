/*
 * An LruCache of Bitmaps measured in bytes, so the maxSize passed in by BitmapCache is a byte
 * budget. sizeOf and entryRemoved forward to protected hooks, and the removal hook only calls
 * LruCache's default, which does nothing.
 */
package com.ixdetec.bqmmsdk.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {

    final BitmapCache owner;

    protected int sizeOfBitmap(String key, Bitmap bitmap) {
        // Row bytes times height counts the pixel storage including any row padding; a 100x50
        // ARGB_8888 bitmap gives 400*50=20000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    protected void onEntryRemoved(boolean evicted,
            java.lang.String key,
            android.graphics.Bitmap oldValue,
            android.graphics.Bitmap newValue) {
        // It calls super rather than this.entryRemoved, because the override would route straight
        // back here and recurse.
        super.entryRemoved(evicted,key,oldValue,newValue);
    }

    BitmapLruCache(BitmapCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(java.lang.String key, android.graphics.Bitmap value) {
        return sizeOfBitmap(key, value);
    }

    @Override
    protected void entryRemoved(boolean evicted, java.lang.String key, android.graphics.Bitmap oldValue, android.graphics.Bitmap newValue) {
        onEntryRemoved(evicted, key, oldValue, newValue);
    }
}
