/*
 * Blurs a bitmap for Glide by first drawing it into a smaller pooled bitmap scaled down by the
 * sampling factor, then blurring that with RenderScript or, if that throws, a software blur.
 * radius and sampling form both the cache key and the equality used for caching.
 */
package image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import image.blur.RenderScriptBlur;
import image.blur.SoftwareBlur;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransform {
    private static final String ID = "jp.wasabeef.glide.transformations.BlurTransformation.1";
    /**
     * These bytes prefix every disk cache key, so changing ID makes earlier cached results of this
     * transformation no longer match.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);
    private static int DEFAULT_RADIUS = 25;
    private static int DEFAULT_SAMPLING = 1;
    private int radius;
    private int sampling;

    public BlurTransformation(int radius) {
        this(radius, DEFAULT_SAMPLING);
    }

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    /**
     * The cache key depends on ID, radius and sampling. equals and hashCode likewise compare radius and sampling,
     * so these three must stay consistent.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update((this.radius + "," + this.sampling).getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transformBitmap(Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output size is the source size divided by sampling, whatever outWidth and outHeight
        // are. A 1000x600 source with sampling 4 gives 250x150, and sampling must be positive to
        // avoid division by zero.
        int scaledWidth = toTransform.getWidth() / this.sampling;
        int scaledHeight = toTransform.getHeight() / this.sampling;
        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling lets the full-size source, drawn at the origin, fill
        // exactly the smaller bitmap.
        canvas.scale(1.0f / this.sampling, 1.0f / this.sampling);
        Paint paint = new Paint();
        // Flag 2 is Paint.FILTER_BITMAP_FLAG, which smooths the downscaled pixels.
        paint.setFlags(2);
        canvas.drawBitmap(toTransform, 0.0f, 0.0f, paint);
        try {
            return RenderScriptBlur.blur(context, bitmap, this.radius);
        } catch (RSRuntimeException e) {
            // RenderScript unavailable: fall back to the software blur
            return SoftwareBlur.blur(bitmap, this.radius, true);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation
                && ((BlurTransformation) o).radius == this.radius
                && ((BlurTransformation) o).sampling == this.sampling;
    }

    @Override
    public int hashCode() {
        // With radius 25 and sampling 1 this gives 737513610 + 25000 + 10 = 737538620.
        return 737513610 + this.radius * 1000 + this.sampling * 10;
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + this.radius + ", sampling=" + this.sampling + ")";
    }
}
