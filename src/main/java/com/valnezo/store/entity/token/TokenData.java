/*
 * PARSER builds a TokenData from the named object and returns null when that object is absent. A
 * JSON null access_token becomes a Java null rather than text, and a missing or unreadable
 * expires_in becomes 0.
 */
package com.valnezo.store.entity.token;

import com.valnezo.sdk.config.json.JsonConstructor;

import org.json.JSONObject;

/** data of /token: the access token and its lifetime in seconds. */
public class TokenData {
    public static final JsonConstructor<TokenData> PARSER = (json, name) -> {
        JSONObject o = json.optJSONObject(name);
        return o != null ? new TokenData(o) : null;
    };

    public final String token;
    public final long expiresIn;

    TokenData(JSONObject json) {
        token = json.isNull("access_token") ? null : json.optString("access_token", null);
        expiresIn = json.optLong("expires_in", 0L);
    }
}
