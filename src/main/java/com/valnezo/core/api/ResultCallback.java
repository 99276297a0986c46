package com.valnezo.core.api;

import com.valnezo.promotion.ImageInfo;

/** One page of GIF results. */
public interface ResultCallback {
    void onLoaded(ImageInfo[] items);

    void onFailure(int code, String message);
}
