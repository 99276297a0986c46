/*
 * An LruCache of BitmapDrawables sized by their bitmaps' bytes. On Honeycomb and later, every
 * removed entry gives its bitmap to the owner's reusableBitmaps set, so a later
 * decodeSampledBitmap can decode into it through inBitmap.
 */
package com.ixdetec.bqmmsdk.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.lang.ref.SoftReference;

class DrawableLruCache extends LruCache<String, BitmapDrawable> {
    final BitmapCache owner;

    protected int sizeOfDrawable(String key, BitmapDrawable drawable) {
        // A null drawable or bitmap counts as 0 bytes and takes up none of the budget.
        int size = 0;
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null) {
                size = bitmap.getRowBytes() * bitmap.getHeight();
            }
        }
        return size;
    }

    protected void onEntryRemoved(boolean evicted,
            java.lang.String key,
            BitmapDrawable oldValue,
            BitmapDrawable newValue) {
        // Runs on eviction and also when put replaces an entry, so drawables overwritten by
        // replaceDrawable feed the set too. Holding the bitmap through a soft reference lets the
        // collector reclaim it under memory pressure.
        if (VersionUtil.hasHoneycomb()) {
            // Add the bitmap to a SoftReference set for possible use with
            // inBitmap later
            SoftReference<Bitmap> ref = new SoftReference<Bitmap>(oldValue.getBitmap());
            // Synchronized because decoding threads iterate this set in getReusableBitmap.
            synchronized (owner.reusableBitmaps) {
                owner.reusableBitmaps.add(ref);
            }
        } else {
            // Without inBitmap support, nothing is kept and the default hook runs.
            super.entryRemoved(evicted,key,oldValue,newValue);
        }
    }

    DrawableLruCache(BitmapCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(java.lang.String key, android.graphics.drawable.BitmapDrawable drawable) {
        return sizeOfDrawable(key, drawable);
    }

    @Override
    protected void entryRemoved(boolean evicted, 
                    java.lang.String key,
                    android.graphics.drawable.BitmapDrawable oldValue,
                    android.graphics.drawable.BitmapDrawable newValue) {
        onEntryRemoved(evicted, key, oldValue, newValue);
    }
}
