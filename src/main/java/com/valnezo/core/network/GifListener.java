package com.valnezo.core.network;

import com.valnezo.promotion.ImageInfo;

public interface GifListener {
    void onResult(ImageInfo[] gifs);

    void onError(int code, String message);
}
