/*
 * Wraps a JSONObject so members can be read without JSONException: missing members and JSON null
 * give null or the given fallback. Nested objects and arrays are handed to a JsonConstructor or
 * ArrayParser, and getMap files parsed elements under the key each reports.
 */
package com.valnezo.sdk.util;

import com.valnezo.sdk.config.json.JsonConstructor;
import com.valnezo.sdk.data.parser.ArrayParser;
import com.valnezo.sdk.model.Parsable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Null-tolerant reads from a JSONObject. */
public class JsonReader {
    public final JSONObject json;

    public JsonReader(JSONObject json) {
        // A null object is replaced by an empty one, so every getter returns its null or fallback
        // instead of throwing.
        this.json = json != null ? json : new JSONObject();
    }

    public static JsonReader fromString(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JsonReader(new JSONObject(text));
        } catch (Exception e) {
            return null;
        }
    }

    public String getString(String name) {
        // isNull is checked first because optString turns JSON null into the text "null".
        return json.isNull(name) ? null : json.optString(name, null);
    }

    public String optString(String name, String fallback) {
        return json.isNull(name) ? fallback : json.optString(name, fallback);
    }

    public int getInt(String name, int fallback) {
        // getInt and optInt are the same read: a missing or non-numeric member gives the fallback.
        return json.optInt(name, fallback);
    }

    public int optInt(String name, int fallback) {
        return json.optInt(name, fallback);
    }

    public long getLong(String name, long fallback) {
        return json.optLong(name, fallback);
    }

    public long optLong(String name, long fallback) {
        return json.optLong(name, fallback);
    }

    public String getNestedString(String[] path) {
        JSONObject current = json;
        // Every name but the last must lead to an object, and path needs at least one name.
        // Example: {"a","b"} reads json.a.b and gives null if a is not an object.
        for (int i = 0; i < path.length - 1; i++) {
            current = current.optJSONObject(path[i]);
            if (current == null) {
                return null;
            }
        }
        String last = path[path.length - 1];
        return current.isNull(last) ? null : current.optString(last, null);
    }

    public <E> E getEnum(String name, Map<String, E> values) {
        String key = getString(name);
        // An unknown key also gives null, since Map.get returns null for it.
        return key != null ? values.get(key) : null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getObject(String name, JsonConstructor constructor) {
        // The constructor is called only for a present, non-null member.
        if (!json.has(name) || json.isNull(name)) {
            return null;
        }
        return (T) constructor.constructFromObject(json, name);
    }

    public <T> T[] getArray(String name, ArrayParser<T> parser) {
        JSONArray array = json.optJSONArray(name);
        return array != null ? parser.parse(array) : null;
    }

    /** Files each parsed element under its own key (its getValue()). */
    @SuppressWarnings("unchecked")
    public <K, V extends Parsable> HashMap<K, V> getMap(String name, ArrayParser<V> parser) {
        JSONArray array = json.optJSONArray(name);
        if (array == null) {
            return null;
        }
        HashMap<K, V> map = new HashMap<>();
        V[] values = parser.parse(array);
        if (values != null) {
            for (V v : values) {
                // Null elements and elements without a key are skipped; a repeated key keeps the
                // last element.
                if (v != null && v.getValue() != null) {
                    map.put((K) v.getValue(), v);
                }
            }
        }
        return map;
    }
}
