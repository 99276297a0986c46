/*
 * Holds a video promotion read from JSON and written back under the same keys by toJson.
 */
package com.valnezo.promotion;

import com.valnezo.sdk.model.JsonModel;
import com.valnezo.sdk.util.JsonReader;
import com.valnezo.sdk.util.JsonWriter;

import org.json.JSONObject;

/** A video promotion. */
public class VideoInfo implements JsonModel, java.io.Serializable {
    public final String url;
    public final String title;
    public final int width;
    public final int height;

    public VideoInfo(JSONObject json) {
        JsonReader jr = new JsonReader(json);
        // The JSON key is "video_url" while the field is url; toJson writes it back under
        // "video_url".
        url = jr.getString("video_url");
        title = jr.getString("title");
        // Missing sizes default to -1, unlike the 0 used by PopupInfo and PromotionImage.
        width = jr.optInt("width", -1);
        height = jr.optInt("height", -1);
    }

    @Override
    public JSONObject toJson() {
        JsonWriter jw = new JsonWriter();
        jw.put("video_url", url);
        jw.put("title", title);
        jw.put("width", width);
        jw.put("height", height);
        return jw.json;
    }
}
