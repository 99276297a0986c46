/*
 * Collects members into one JSONObject. Each put overload funnels into putValue, which drops null
 * values and prints a JSONException instead of throwing. Models are written through their toJson,
 * and arrays of models are written element by element.
 */
package com.valnezo.sdk.util;

import com.valnezo.core.util.JsonArrayBuilder;
import com.valnezo.sdk.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds a JSONObject; null values are left out. */
public class JsonWriter {
    public final JSONObject json = new JSONObject();

    private void putValue(String name, Object value) {
        try {
            if (value != null) {
                // Leaving nulls out means a later JsonReader sees the member as missing and uses
                // its default.
                json.put(name, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String name, String value) {
        putValue(name, value);
    }

    public void put(String name, long value) {
        // Primitives are boxed, so they are never null and are always written.
        putValue(name, value);
    }

    public void put(String name, int value) {
        putValue(name, value);
    }

    public void put(String name, boolean value) {
        putValue(name, value);
    }

    public void put(String name, JsonModel model) {
        putValue(name, model != null ? model.toJson() : null);
    }

    public void put(String name, JsonModel[] models) {
        if (models != null) {
            JSONArray array = new JSONArray();
            for (JsonModel m : models) {
                // A null element becomes JSON null, so indexes line up with the source array.
                array.put(m != null ? m.toJson() : JSONObject.NULL);
            }
            putValue(name, array);
        }
    }

    public void put(String name, JsonArrayBuilder builder) {
        putValue(name, builder != null ? builder.build() : null);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
