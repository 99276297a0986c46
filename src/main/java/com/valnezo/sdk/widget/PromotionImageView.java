/*
 * Loads a promotion picture from a URL into the view with Glide, fitting it inside the view's
 * bounds. It reports the outcome to an optional DTOutcomeListener: onSuccess once the drawable is
 * ready, or onFailure with code -1 when loading fails.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valnezo.sdk.visible.DTOutcomeListener;

/** A promotion picture, fitted into its bounds, that reports whether it loaded. */
public class PromotionImageView extends ImageView {
    public PromotionImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void load(String url, int width, int height, final DTOutcomeListener listener) {
        // A width or height of zero or less becomes Target.SIZE_ORIGINAL, so that dimension keeps
        // the image's own size. For example, load(url, 300, 0, l) asks for 300 pixels wide at the
        // original height.
        Glide.with(getContext()).load(url).override(width > 0 ? width : Target.SIZE_ORIGINAL,
                height > 0 ? height : Target.SIZE_ORIGINAL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        if (listener != null) {
                            listener.onFailure(-1, e != null ? e.getMessage() : "Image load failed.");
                        }
                        // Returning false lets Glide carry on with its own failure handling for
                        // the target. The listener is only informed.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        return false;
                    }
                }).into(this);
    }
}
