/*
 * Turns the "data_list" array of a server answer into ImageInfo objects, one slot per list entry.
 */
package com.valnezo.core.network.parse.deserializer;

import com.valnezo.core.network.JsonParser;
import com.valnezo.promotion.ImageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/** {"data_list":[image...]} to ImageInfo[]; null when the list is missing. */
public class ImageInfoDeserializer implements JsonParser.Deserializer<ImageInfo[]> {
    @Override
    public ImageInfo[] deserialize(JSONObject root) {
        JSONArray list = root.optJSONArray("data_list");
        if (list == null) {
            return null;
        }
        ImageInfo[] result = new ImageInfo[list.length()];
        for (int i = 0; i < result.length; i++) {
            JSONObject o = list.optJSONObject(i);
            // Entries that are not JSON objects leave a null slot, so the array length always
            // equals the list length and callers must skip nulls.
            result[i] = o != null ? new ImageInfo(o) : null;
        }
        return result;
    }
}
