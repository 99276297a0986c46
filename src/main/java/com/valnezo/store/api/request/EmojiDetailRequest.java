/*
 * Fetches several stickers in one GET by joining their codes with commas, for example [a, b]
 * becomes /emojis/a,b, and passes the parsed list to the callback; an empty list gives the path
 * /emojis/.
 */
package com.valnezo.store.api.request;

import android.text.TextUtils;

import com.valnezo.store.StoreApi;
import com.valnezo.store.network.StatusCallback;
import com.valnezo.store.network.model.EmojiData;

import java.util.List;

/** GET /emojis/{code,code...}: the stickers of the given codes. */
public class EmojiDetailRequest {
    public void send(List<String> codes, StatusCallback<List<EmojiData>> callback) {
        StoreApi.getList("/emojis/" + TextUtils.join(",", codes), EmojiData.PARSER, callback);
    }
}
