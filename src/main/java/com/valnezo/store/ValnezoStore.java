/*
 * Gives chat screens two entry points. loadImageInto shows a message's GIF or sticker in a
 * DTImageView with Glide, and showValnezoPopup opens the keyboard overlay over an activity.
 */
package com.valnezo.store;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.core.EmojiCache;
import com.ixdetec.bqmmsdk.core.EmojiListListener;
import com.ixdetec.bqmmsdk.utils.EmojiFetcher;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.store.overlay.KeyboardOverlay;
import com.valnezo.store.session.SessionCodec;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/** Entry points used by chat screens: showing big stickers/GIFs and the GIF popup. */
public final class ValnezoStore {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ValnezoStore() {
    }

    /**
     * content is a GIF url, or a sticker code (maybe encoded): the local sticker image is shown,
     * fetched from the store when it is not on this device yet.
     */
    public static void loadImageInto(DTImageView view, String content, String imageId, final int width, final int height) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Only http and https content is treated as a URL and loaded directly; anything else is
        // handled as a sticker code.
        if (content.startsWith("http://") || content.startsWith("https://")) {
            Glide.with(view.getContext()).load(content).override(width, height).into(view);
            return;
        }
        // The decoded payload is the cache key. A cached emoji is used only when its image file
        // exists on disk.
        String code = SessionCodec.decode(content).payload;
        List<Emoji> cached = EmojiCache.getInstance().getEmojis(code);
        if (cached != null && !cached.isEmpty() && cached.get(0).getPathofImage() != null
                && new File(cached.get(0).getPathofImage()).isFile()) {
            Glide.with(view.getContext()).load(new File(cached.get(0).getPathofImage())).override(width, height).into(view);
            return;
        }
        final WeakReference<DTImageView> ref = new WeakReference<>(view);
        // The fetch is given the original content, not the decoded code. The view is held weakly
        // so that a slow fetch does not keep it alive. The result is posted to the main thread and
        // dropped if the view is gone.
        EmojiFetcher.fetchEmojis(Collections.singletonList(content), new EmojiListListener() {
            @Override
            public void onSuccess(List<Emoji> emojis) {
                MAIN.post(() -> {
                    DTImageView v = ref.get();
                    if (v != null && !emojis.isEmpty()) {
                        Emoji e = emojis.get(0);
                        // A downloaded file is preferred; otherwise the main image value is handed
                        // to Glide as it is.
                        Object source = e.getPathofImage() != null ? new File(e.getPathofImage()) : e.getMainImage();
                        if (source != null) {
                            Glide.with(v.getContext()).load(source).override(width, height).into(v);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                // Failures are only logged; the view is left as it was.
                SdkCore.trackEvent("stickerLoadFail", null);
            }
        });
    }

    /** Shows the GIF popup (trending GIFs) over the activity. */
    public static void showValnezoPopup(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            new KeyboardOverlay(activity);
        }
    }
}
