/*
 * Handles the trending GIF request, parsing its response into ImageInfo results for a GifListener.
 * Success goes through handleTrendingResponse, and request failures go straight to onError with
 * their own code and message.
 */
package com.valnezo.sdk;

import com.valnezo.core.network.GifListener;
import com.valnezo.core.network.JsonParser;
import com.valnezo.promotion.ImageInfo;
import com.valnezo.core.network.parse.deserializer.ImageInfoDeserializer;
import com.valnezo.a.c.request.HttpRequest;
import com.valnezo.sdk.async.AbstractCallback;

final class GifTrendingCallback extends HttpRequest.ResultCallback2 {

    final GifListener callback;

    GifTrendingCallback(AbstractCallback.CallbackContext callbackContext, GifListener callback) {
        super(callbackContext);
        this.callback = callback;
    }

    public void handleTrendingResponse(String json) {

        ImageInfo[] gifs = new JsonParser<ImageInfo[]>(json, new ImageInfoDeserializer()).parse();
        // If parsing yields null, the listener receives status 500 with a parse-failure message
        // instead of an empty result.
        if (gifs != null) {
            callback.onResult(gifs);
        } else {
            callback.onError(500, "Failed parsing gif list.");
        }
    }

    @Override
    public void onFailure(int code, String message) {
        callback.onError(code, message);
    }

    @Override
    public void onSuccess(Object object) {
        handleTrendingResponse((String) object);
    }
}
