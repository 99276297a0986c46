/*
 * Binds an image load to an ImageView held weakly, so a pending load keeps no view alive. The
 * placeholder is shown at once, then replaced by the loaded drawable, or set again on failure.
 */
package com.ixdetec.bqmmsdk.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/** ImageLoader.with(view).load(...): shows the loaded picture in the view if it is still there. */
public class ImageRequest {
    private final WeakReference<ImageView> target;
    private Drawable placeholder;

    public ImageRequest(ImageView view) {
        target = new WeakReference<>(view);
    }

    /**
     * Must be called before load, which reads it when it starts.
     */
    public ImageRequest placeholder(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    public void load(String path, String url, int size) {
        ImageView view = target.get();
        if (view != null && placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        ImageLoader.load(path, url, size, new ImageLoader.LoadCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                ImageView v = target.get();
                if (v != null) {
                    v.setImageDrawable(drawable);
                }
            }

            @Override
            public void onFailed() {
                ImageView v = target.get();
                if (v != null) {
                    // With no placeholder set, this passes null and clears the view.
                    v.setImageDrawable(placeholder);
                }
            }
        });
    }
}
