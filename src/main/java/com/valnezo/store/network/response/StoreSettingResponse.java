package com.valnezo.store.network.response;

import com.valnezo.sdk.config.json.JsonConstructor;

import org.json.JSONObject;

/** Store settings: the guid of the newest package (the keyboard marks the shop tab "new" for it). */
public class StoreSettingResponse {
    public static final JsonConstructor<StoreSettingResponse> PARSER = (json, name) -> {
        JSONObject o = json.optJSONObject(name);
        return o != null ? new StoreSettingResponse(o) : null;
    };

    private final String guid;

    public StoreSettingResponse(JSONObject json) {
        guid = json.isNull("new_package_guid") ? null : json.optString("new_package_guid", null);
    }

    public String getGuid() {
        return guid;
    }
}
