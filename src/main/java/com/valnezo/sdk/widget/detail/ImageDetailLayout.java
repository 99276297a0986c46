/*
 * Builds a black, vertical, full-screen layout for one GIF: a 48 dp header with an end-aligned
 * Close button, and below it a GifView that takes all the remaining height. The GifView is an
 * inner class, so a failed load can log an "open_fail" promotion event with the guid and rootId
 * given to the layout's constructor. Callers set a placeholder first and then call
 * gifView.loadGif, whose listener hears the result. Handling the Close button's click is left to
 * whoever holds header.closeView.
 */
package com.valnezo.sdk.widget.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.display.DensityUtil;
import com.valnezo.sdk.visible.DTOutcomeListener;

/** The GIF detail screen: a header with a close button over the enlarged GIF. */
public class ImageDetailLayout extends LinearLayout {
    public static class Header extends FrameLayout {
        public final Button closeView;

        Header(Context context) {
            super(context);
            closeView = new Button(context);
            closeView.setText("Close");
            addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.END | Gravity.CENTER_VERTICAL));
        }
    }

    /**
     * This class is non-static so that loadGif can read the outer layout's guid and rootId.
     */
    public class GifView extends ImageView {
        GifView(Context context) {
            super(context);
            setScaleType(ScaleType.FIT_CENTER);
        }

        public void loadGif(String url, int width, int height, final DTOutcomeListener listener) {
            // The drawable showing at this moment, normally the one given to setPlaceholder,
            // serves as both the placeholder and the error image. So setPlaceholder must be called
            // before loadGif for it to be used by this request.
            final Drawable placeholder = getDrawable();
            Glide.with(getContext()).asGif().load(url).override(width, height)
                    .placeholder(placeholder).error(placeholder)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                                    boolean isFirstResource) {
                            // The event is logged on every failure, whether or not a listener was
                            // given.
                            SdkCore.trackPromotionEvent(guid, "open_fail", "gif", null, rootId);
                            if (listener != null) {
                                listener.onFailure(-1, "GIF load failed.");
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            return false;
                        }
                    }).into(this);
        }
    }

    public final Header header;
    public final GifView gifView;
    final String guid;
    final String rootId;

    public ImageDetailLayout(Context context, String guid, String rootId) {
        super(context);
        this.guid = guid;
        this.rootId = rootId;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);
        header = new Header(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 48f)));
        gifView = new GifView(context);
        // A height of 0 with weight 1 makes the GifView fill whatever height the fixed 48 dp
        // header leaves.
        addView(gifView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Shown while the GIF loads and when it can't. */
    public void setPlaceholder(Drawable drawable) {
        gifView.setImageDrawable(drawable);
    }
}
