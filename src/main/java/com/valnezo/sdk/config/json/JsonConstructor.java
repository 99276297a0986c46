package com.valnezo.sdk.config.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds one value from a named member of a JSON object, or from an array element. */
public interface JsonConstructor<T> {
    T constructFromObject(JSONObject json, String name);

    default T constructFromArray(JSONArray array, int index) {
        try {
            JSONObject holder = new JSONObject();
            holder.put("item", array.get(index));
            return constructFromObject(holder, "item");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
