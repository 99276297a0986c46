/*
 * Turns the text of a GIF search response into ImageInfo results for a GifListener. onSuccess
 * hands the response to handleSearchResponse, which parses it with ImageInfoDeserializer and
 * reports either the array or an error. Request failures pass their status code and message
 * through unchanged.
 */
package com.valnezo.sdk;

import com.valnezo.core.network.GifListener;
import com.valnezo.core.network.JsonParser;
import com.valnezo.promotion.ImageInfo;
import com.valnezo.core.network.parse.deserializer.ImageInfoDeserializer;
import com.valnezo.a.c.request.HttpRequest;
import com.valnezo.sdk.async.AbstractCallback;

final class GifSearchCallback extends HttpRequest.ResultCallback2 {

    final GifListener callback;

    GifSearchCallback(AbstractCallback.CallbackContext callbackContext, GifListener callback) {
        super(callbackContext);
        this.callback = callback;
    }

    public void handleSearchResponse(String json) {

        ImageInfo[] gifs = new JsonParser<ImageInfo[]>(json, new ImageInfoDeserializer()).parse();
        // A null parse result means the body could not be read as a GIF list. It is reported as
        // status 500, so each response reaches the listener as either onResult or onError.
        if (gifs != null) {
            callback.onResult(gifs);
        } else {
            callback.onError(500, "Server response error.");
        }
    }

    @Override
    public void onFailure(int statusCode, String errorInfo) {
        callback.onError(statusCode, errorInfo);
    }

    @Override
    public void onSuccess(Object object) {
        // The success payload is expected to be the raw response text.
        String response = (String) object;
        handleSearchResponse(response);
    }
}
