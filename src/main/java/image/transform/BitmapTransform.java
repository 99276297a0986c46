package image.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import d3.h_2;

import f3.d_2;

import w3.k_2;

/**
 * Base for Glide bitmap transforms. Subclasses always receive concrete positive sizes and the
 * shared bitmap pool.
 */
public abstract class BitmapTransform implements h_2<Bitmap> {
    protected abstract Bitmap transformBitmap(Context context, d_2 pool, Bitmap bitmap, int outWidth, int outHeight);

    @Override
    public final Resource<Bitmap> a(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        if (!k_2.u(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        d_2 pool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE asks for the original size, so the source bitmap's own dimensions
        // replace it.
        if (outWidth == Integer.MIN_VALUE) {
            outWidth = toTransform.getWidth();
        }
        if (outHeight == Integer.MIN_VALUE) {
            outHeight = toTransform.getHeight();
        }
        Bitmap transformed = transformBitmap(context.getApplicationContext(), pool, toTransform, outWidth, outHeight);
        // When the subclass returns its input unchanged, the existing resource is reused rather
        // than wrapped a second time.
        if (toTransform.equals(transformed)) {
            return resource;
        }
        return BitmapResource.obtain(transformed, pool);
    }
}
