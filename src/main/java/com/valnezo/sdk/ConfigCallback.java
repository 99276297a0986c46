/*
 * Handles the promotion config answer. On success it parses "data" into AppConfig2, stores it in
 * PromotionManager.cachedConfig, persists the raw data text and pushes the config's intervals into
 * BackgroundThread. Parse errors are routed to onFailure, which only logs.
 */
package com.valnezo.sdk;

import android.content.Context;
import android.util.Log;

import com.valnezo.a.c.request.HttpRequest;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.promotion.AppConfig2;
import com.valnezo.sdk.async.AbstractCallback;
import com.valnezo.sdk.util.JsonSupport;

import org.json.JSONObject;

/** Answer of the promotion config request: {"data":{config}}; kept in memory and preferences. */
final class ConfigCallback extends HttpRequest.ResultCallback2<String> {
    private final Context context;

    ConfigCallback(AbstractCallback.CallbackContext callbackContext, Context context) {
        super(callbackContext);
        this.context = context;
    }

    @Override
    protected void onSuccess(String body) {
        try {
            // getJSONObject throws when "data" is missing or not an object, which lands in the
            // catch below.
            JSONObject data = new JSONObject(body).getJSONObject("data");
            AppConfig2 config = new AppConfig2(data);
            PromotionManager.cachedConfig = config;
            // The data object is saved as text under CONFIG_TEXT, not the whole response body.
            JsonSupport.getInstance(context).put(JsonSupport.Key.CONFIG_TEXT, data.toString());
            // BackgroundThread reads intervals at each repeat, so these take effect from each
            // task's next cycle; zero or negative values mean the two-hour default.
            BackgroundThread.setInterval(BackgroundThread.Task.CONFIG_FETCHING, config.configUpdateInterval);
            BackgroundThread.setInterval(BackgroundThread.Task.WHITELIST_SYNC, config.whitelistUpdateInterval);
            BackgroundThread.setInterval(BackgroundThread.Task.EVENT_UPLOAD, config.logUploadInterval);
            // Store event upload shares the general log upload interval.
            BackgroundThread.setInterval(BackgroundThread.Task.STORE_EVENT_UPLOAD, config.logUploadInterval);
            BackgroundThread.setInterval(BackgroundThread.Task.AD_CONFIG_FETCHING, config.adPlatformConfigUpdateInterval);
        } catch (Exception e) {
            // Any failure here is logged as code 500; nothing else is notified.
            onFailure(500, "Bad config response: " + e.getMessage());
        }
    }

    @Override
    public void onFailure(int code, String message) {
        Log.w("ValnezoSDK", "Config fetch failed " + code + " " + message);
    }
}
