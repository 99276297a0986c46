/*
 * Talks to the sticker and promotion server. Static helpers build server URLs from a stored
 * setting, create signed query parameters and keep one random open id per device. The instance
 * plugs into RequestHandler: fetchToken supplies a CollectionResponse holding the open id, and
 * buildParams later casts that identity back to add "openid" before signing. get, post and request
 * only forward to the inherited request methods, so every call is signed through this override.
 * Calls fail with -1 until SdkCore.appId is set and an application context exists.
 */
package com.valnezo.core.network;

import android.content.Context;
import android.text.TextUtils;

import com.valnezo.a.c.request.HttpRequest;
import com.valnezo.a.c.request.RequestHandler;
import com.valnezo.a.c.request.RequestResult;
import com.valnezo.a.c.request.TaskListener;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.util.JsonSupport;
import com.valnezo.store.RequestSigner;
import com.qy.vicq.R;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import dd.AppContext;

/**
 * Client of the promotion/GIF server: queues requests until the device identity (open id) is
 * known, then sends them signed.
 */
public class Session extends RequestHandler {
    /** The sticker servers' root is a setting: SharedPreferences "app_settings", key "sticker_api_url". */
    public static final String KEY_SERVER_URL = "sticker_api_url";

    /** The device identity requests are sent under. */
    public static class CollectionResponse extends RequestResult {
        /**
         * Null only if no id could be produced; isValid reports exactly that.
         */
        public final String openId;

        public CollectionResponse(String openId) {
            this.openId = openId;
        }

        @Override
        public boolean isValid() {
            return openId != null;
        }
    }

    /**
     * A URL on the sticker servers: path under the "sticker_api_url" setting; unset, the string
     * resource of that name.
     */
    public static String serverUrl(String path) {
        Context context = AppContext.get();
        String base = context == null ? null : context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .getString(KEY_SERVER_URL, null);
        if (TextUtils.isEmpty(base)) {
            // Without any context, the fallback is a local loopback address, so requests made
            // before the app context exists go nowhere useful.
            base = context != null ? context.getString(R.string.sticker_api_url) : "http://127.0.0.1:8080/sticker/";
        }
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    /**
     * The signature covers appId, the timestamp in seconds and the secret concatenated, with null
     * appId or secret taken as empty; for appId "a", ts 1000 and secret "s" it digests "a1000s".
     * "openid" is left out entirely when null.
     */
    public static HashMap<String, String> buildParams(String appId, String secret, String openId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", appId != null ? appId : "");
        if (openId != null) {
            params.put("openid", openId);
        }
        long ts = System.currentTimeMillis() / 1000L;
        params.put("timestamp", String.valueOf(ts));
        params.put("signature", RequestSigner.digest((appId != null ? appId : "") + ts + (secret != null ? secret : "")));
        return params;
    }

    /** The open id stored on this device, created on first use. */
    public static String openId(Context context) {
        JsonSupport settings = JsonSupport.getInstance(context);
        String id = settings.get(JsonSupport.Key.OPEN_ID, null);
        if (id == null) {
            // A random UUID without dashes, 32 hex characters; it is stored so later calls on this
            // device return the same id.
            id = UUID.randomUUID().toString().replace("-", "");
            settings.put(JsonSupport.Key.OPEN_ID, id);
        }
        return id;
    }

    public void get(String path, Map<String, String> params, HttpRequest.ResultCallback2<String> callback) {
        getWithParams(path, params, callback);
    }

    public void post(String path, Map<String, String> params, byte[] body, HttpRequest.ResultCallback2<String> callback) {
        postWithBody(path, params, body, callback);
    }

    public void request(String path, HashMap<String, String> params, HttpRequest.ResultCallback2<String> callback) {
        getWithParams(path, params, callback);
    }

    /**
     * Every request handled by this instance goes under "private/v2" on the sticker server.
     */
    @Override
    public String baseUrl() {
        return serverUrl("private/v2");
    }

    @Override
    public Map<String, String> buildParams(String suffix, RequestResult identity, Map<String, String> params)
            throws NoSuchAlgorithmException {
        // The caller's map is copied first so adding common and identity params leaves it
        // unchanged; a null map is passed on as null.
        Map<String, String> copy = RequestSigner.withCommonParams(params != null ? new HashMap<>(params) : null);
        // The identity must be the CollectionResponse made by fetchToken; any other RequestResult
        // type throws ClassCastException here.
        copy.put("openid", ((CollectionResponse) identity).openId);
        return RequestSigner.sign(suffix, copy);
    }

    @Override
    public void fetchToken(TaskListener listener) {
        Context context = AppContext.get();
        // Reports failure code -1 until the SDK has an app id and a context; otherwise it answers
        // at once with the stored or newly created open id.
        if (context == null || SdkCore.appId == null) {
            listener.onFailure(-1, "SDK is not initialized.");
        } else {
            listener.onSuccess(new CollectionResponse(openId(context)));
        }
    }
}
