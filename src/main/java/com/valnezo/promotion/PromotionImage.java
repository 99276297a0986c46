/*
 * Holds a promotion picture read from a JSON object, with a CREATOR that reads it from a named
 * child of a parent object. toJson writes the same keys the constructor reads.
 */
package com.valnezo.promotion;

import com.valnezo.sdk.config.json.JsonConstructor;
import com.valnezo.sdk.model.JsonModel;
import com.valnezo.sdk.util.JsonReader;
import com.valnezo.sdk.util.JsonWriter;

import org.json.JSONObject;

/** The picture of a promotion: url and size. */
public class PromotionImage implements JsonModel, java.io.Serializable {
    /**
     * Looks up the child object under the given name in the parent; a missing or non-object child
     * yields null instead of an image.
     */
    public static final JsonConstructor<PromotionImage> CREATOR = (json, name) -> {
        JSONObject o = json.optJSONObject(name);
        return o != null ? new PromotionImage(o) : null;
    };

    public final String url;
    public final int width;
    public final int height;

    public PromotionImage(JSONObject json) {
        JsonReader jr = new JsonReader(json);
        url = jr.getString("url");
        // Missing sizes default to 0.
        width = jr.optInt("width", 0);
        height = jr.optInt("height", 0);
    }

    @Override
    public JSONObject toJson() {
        JsonWriter jw = new JsonWriter();
        jw.put("url", url);
        jw.put("width", width);
        jw.put("height", height);
        return jw.json;
    }
}
