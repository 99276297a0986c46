/*
 * Parses a response body into its JSON object and the envelope's status, message and expiry. The
 * data is left for subclasses, which can read other fields through getJson.
 */
package com.valnezo.store.network;

import org.json.JSONObject;

/** Store API envelope: {"status":0,"msg":"...","expires_in":n,...}; subclasses fill data. */
public class BaseResponse<D> {
    private final JSONObject json;
    private final int status;
    private final String message;
    private final long expiresIn;
    protected D data;

    public BaseResponse(String body) {
        // A null or unparsable body leaves json null, status -1, message null and expiresIn -1; a
        // parsed body without a status also gives -1.
        JSONObject parsed = null;
        try {
            parsed = body != null ? new JSONObject(body) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        json = parsed;
        status = parsed != null ? parsed.optInt("status", -1) : -1;
        message = parsed != null && !parsed.isNull("msg") ? parsed.optString("msg", null) : null;
        expiresIn = parsed != null ? parsed.optLong("expires_in", -1L) : -1L;
    }

    protected JSONObject getJson() {
        return json;
    }

    public D getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
