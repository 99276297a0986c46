/*
 * A list of CollectionItem read from and written back to a JSON array. PARSER returns null when
 * the named array is missing, which lets callers tell a missing collection from an empty one. The
 * constructor skips elements that are not JSON objects, so a list built from an array can be
 * shorter than that array.
 */
package com.valnezo.store.entity.api.collection;

import com.valnezo.sdk.config.json.JsonConstructor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The user's collection, newest first. */
public class EmojiCollection extends ArrayList<CollectionItem> {
    public static final JsonConstructor<EmojiCollection> PARSER = (json, name) -> {
        JSONArray array = json.optJSONArray(name);
        return array != null ? new EmojiCollection(array) : null;
    };

    public EmojiCollection(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                add(new CollectionItem(o));
            }
        }
    }

    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (CollectionItem item : this) {
            array.put(item.toJson());
        }
        return array;
    }
}
