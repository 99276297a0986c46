/*
 * Fetches the store settings from /store/setting, parsing the reply with
 * StoreSettingResponse.PARSER and handing the result to the callback.
 */
package com.valnezo.store.network.request;

import com.valnezo.store.StoreApi;
import com.valnezo.store.network.DataCallback;
import com.valnezo.store.network.response.StoreSettingResponse;

/** GET /store/setting. */
public class StoreSettingRequest {
    public void execute(DataCallback<StoreSettingResponse> callback) {
        StoreApi.getObject("/store/setting", StoreSettingResponse.PARSER, callback);
    }
}
