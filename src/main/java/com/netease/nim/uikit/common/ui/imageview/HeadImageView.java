/*
 * Loads an avatar into the round view: a null or empty URL sets the default avatar drawable at
 * once; otherwise Glide loads the URL into this view, with that same drawable as placeholder and
 * error image.
 */
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qy.vicq.R;

/** A round avatar loaded from a URL, with the default avatar while loading or without a URL. */
public class HeadImageView extends CircleImageView {
    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadAvatar(String url) {
        if (url == null || url.isEmpty()) {
            // The early return means no Glide request is made for a missing URL.
            setImageResource(R.drawable.live_default_avatar);
            return;
        }
        Glide.with(getContext()).load(url)
                .apply(new RequestOptions().placeholder(R.drawable.live_default_avatar).error(R.drawable.live_default_avatar))
                .into(this);
    }
}
