/*
 * Holds a popup promotion's image link and size, read from JSON and written back under the same
 * keys.
 */
package com.valnezo.promotion;

import com.valnezo.sdk.model.JsonModel;
import com.valnezo.sdk.util.JsonReader;
import com.valnezo.sdk.util.JsonWriter;

import org.json.JSONObject;

/** A popup promotion: an image shown full screen. */
public class PopupInfo implements JsonModel, java.io.Serializable {
    public final String imageUrl;
    public final int width;
    public final int height;

    public PopupInfo(JSONObject json) {
        JsonReader jr = new JsonReader(json);
        imageUrl = jr.getString("image_url");
        // Missing sizes default to 0.
        width = jr.optInt("width", 0);
        height = jr.optInt("height", 0);
    }

    @Override
    public JSONObject toJson() {
        JsonWriter jw = new JsonWriter();
        jw.put("image_url", imageUrl);
        jw.put("width", width);
        jw.put("height", height);
        return jw.json;
    }
}
