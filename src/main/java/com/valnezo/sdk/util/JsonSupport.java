/*
 * Reads and writes one SharedPreferences file through keys that supply their own names, so callers
 * never spell the raw strings. getInstance lazily creates a single shared object for the main
 * settings file, preferring the application context. Writes use apply, so they are saved
 * asynchronously.
 */
package com.valnezo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences file whose keys are JsonValue constants. */
public class JsonSupport {
    public interface JsonValue {
        String getKey();
    }

    /** Keys of the SDK's main settings file. */
    public enum Key implements JsonValue {
        CONFIG_TEXT("config_text"),
        OPEN_ID("open_id");

        private final String key;

        Key(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    private static JsonSupport instance;
    private final SharedPreferences prefs;

    public JsonSupport(String name, Context context) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized JsonSupport getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the shared singleton from holding an activity; the
            // plain context is the fallback when it is null.
            instance = new JsonSupport("valnezo.api.plus.SETTINGS", context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public String get(JsonValue key, String fallback) {
        // get and getString are the same read; a stored value of another type makes it throw
        // ClassCastException.
        return prefs.getString(key.getKey(), fallback);
    }

    public String getString(JsonValue key, String fallback) {
        return prefs.getString(key.getKey(), fallback);
    }

    public int getInt(JsonValue key, int fallback) {
        return prefs.getInt(key.getKey(), fallback);
    }

    public long getLong(JsonValue key, long fallback) {
        return prefs.getLong(key.getKey(), fallback);
    }

    public void put(JsonValue key, String value) {
        // apply writes to disk in the background and does not report failure.
        prefs.edit().putString(key.getKey(), value).apply();
    }

    public void put(JsonValue key, long value) {
        prefs.edit().putLong(key.getKey(), value).apply();
    }

    public void putString(JsonValue key, String value) {
        put(key, value);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }
}
