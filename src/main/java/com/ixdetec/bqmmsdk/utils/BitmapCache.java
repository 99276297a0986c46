/*
 * Process-wide singleton that holds two LruCaches, one for bitmaps and one for drawables, each
 * given a byte budget of one eighth of the VM's maximum heap. Drawables removed from drawableLru
 * are handed by DrawableLruCache into reusableBitmaps as soft references. decodeSampledBitmap
 * reads the image bounds, picks a power-of-two sample size and, on Honeycomb and later, tries to
 * decode into one of those spare bitmaps through inBitmap. A spare bitmap is taken out of the set
 * when it is used, so no two decodes share it.
 */
package com.ixdetec.bqmmsdk.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class BitmapCache {
	private static BitmapCache instance;
	private LruCache<String, Bitmap> bitmapLru = null;
	private LruCache<String, BitmapDrawable> drawableLru = null;
	/**
	 * Holds weak references to the drawables added through putDrawable, under the same keys as
	 * drawableLru.
	 */
	private final HashMap<String, WeakReference<BitmapDrawable>> weakDrawables;
	/**
	 * reusable bitmaps for inBitmap
	 */
	HashSet<SoftReference<Bitmap>> reusableBitmaps;

	public static Bitmap decodeSampledBitmap(String path, int reqWidth,
			int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels;
		// calculateInSampleSize and canReuse both need these values.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		if (VersionUtil.hasHoneycomb()) {
			applyReusableBitmap(options);
		}
		// Must be reset before the real decode, or decodeFile would again return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static void applyReusableBitmap(BitmapFactory.Options options) {
		// inBitmap needs a mutable target, and a mutable result can later qualify for reuse, since
		// getReusableBitmap skips immutable bitmaps.
		options.inMutable = true;
		Bitmap inBitmap = getInstance().getReusableBitmap(options);
		// When nothing fits, inBitmap stays unset and the decoder allocates a new bitmap.
		if (inBitmap != null) {
			options.inBitmap = inBitmap;
		}
	}

	public void putDrawable(String key, BitmapDrawable value) {
		// An existing key is left untouched; replaceDrawable is the path that overwrites.
		if (drawableLru != null && drawableLru.get(key) == null) {
			drawableLru.put(key, value);
			weakDrawables.put(key, new WeakReference<BitmapDrawable>(value));
		}
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int width = options.outWidth;
		int height = options.outHeight;

		// Worked example for a 1000x800 image with a 100x100 request. The halves are 500 and 400;
		// the first loop goes 1→2→4 and stops when 400/4=100 is no longer above 100. Then
		// 800000/16=50000 pixels exceeds the cap of 20000, so the second loop gives 8 (12500
		// pixels), and the result is 8.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
			// The second loop caps the decoded pixel count at twice the requested area, which
			// catches long, thin images that the first loop leaves large.
			long totalPixels = (long) width * height / ((long) inSampleSize * inSampleSize);
			final long totalReqPixelsCap = reqWidth * reqHeight * 2;
			while (totalPixels > totalReqPixelsCap) {
				inSampleSize *= 2;
				totalPixels /= 4;
			}
		}
		return inSampleSize;
	}

	// Checks whether the candidate bitmap can be used as inBitmap for the
	// given options:
	private static boolean canReuse(Bitmap candidate, BitmapFactory.Options targetOptions) {
	    if (!VersionUtil.hasKitKat()) {
	        // Without the allocation byte count, the dimensions must match exactly and the inSampleSize must be 1
	        return candidate.getWidth() == targetOptions.outWidth
	                && candidate.getHeight() == targetOptions.outHeight
	                && targetOptions.inSampleSize == 1;
	    }
	    // Otherwise the bitmap can be re-used if the byte size of
	    // the new bitmap is not larger than the reusable bitmap candidate
	    // allocation byte count.
	    int width = targetOptions.outWidth / targetOptions.inSampleSize;
	    int height = targetOptions.outHeight / targetOptions.inSampleSize;
	    // The candidate's own config sets the bytes per pixel; for example, a 200x100 target
	    // against an ARGB_8888 candidate needs 80000 bytes.
	    int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
	    return byteCount <= candidate.getAllocationByteCount();
	}

	/**
	 * Bytes per pixel for each known config; any other config, including null, counts as 1.
	 */
	private static int getBytesPerPixel(Config config) {
		if (config == Config.ARGB_8888) {
			return 4;
		} else if (config == Config.RGB_565) {
			return 2;
		} else if (config == Config.ARGB_4444) {
			return 2;
		} else if (config == Config.ALPHA_8) {
			return 1;
		}
		return 1;
	}

	/**
	 * Lazily creates the instance; synchronized so concurrent first calls get a single instance.
	 */
	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	protected Bitmap getReusableBitmap(BitmapFactory.Options options) {
		Bitmap bitmap = null;
		// Checking for empty before locking skips synchronization when there is nothing to reuse.
		if (reusableBitmaps != null && !reusableBitmaps.isEmpty()) {
			synchronized (reusableBitmaps) {
				final Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps
						.iterator();
				Bitmap item;

				while (iterator.hasNext()) {
					// bloack other thread while reading from reusableBitmaps
					synchronized (reusableBitmaps) {
						item = iterator.next().get();

						// Null entries (soft reference cleared by the collector) and immutable
						// bitmaps are dropped while iterating; the first bitmap that fits is
						// removed and returned.
						if ((null != item) && item.isMutable()) {
							if (canReuse(item, options)) {
								bitmap = item;
								// Remove from reusable set so it can't be used
								// again.
								iterator.remove();
								break;
							}
						} else {
							// Remove from the set if the reference has been
							// cleared.
							iterator.remove();
						}
					}
				}
			}
		}

		return bitmap;
	}

	public BitmapDrawable getDrawable(String key) {
		// Returns null on a miss; ImageLoader.load treats that as not cached.
		return drawableLru.get(key);
	}

	/**
	 * Overwrites without checking and returns the previous drawable or null; an overwritten
	 * drawable goes through DrawableLruCache's removal hook, which can add its bitmap to
	 * reusableBitmaps.
	 */
	public Drawable replaceDrawable(String key, BitmapDrawable newDrawable) {
		return drawableLru.put(key, newDrawable);
	}

	private BitmapCache() {
		// The reuse set exists only where inBitmap is supported.
		if (VersionUtil.hasHoneycomb()) {
			reusableBitmaps = new HashSet<SoftReference<Bitmap>>();
		}
		weakDrawables = new HashMap<String, WeakReference<BitmapDrawable>>();
		// A byte budget that matches the byte sizes returned by the caches' sizeOf; for example, a
		// 256 MB heap gives each cache 32 MB, a quarter of the heap in total.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);

		bitmapLru = new BitmapLruCache(this, maxMemory);
		drawableLru = new DrawableLruCache(this, maxMemory);
	}
}
