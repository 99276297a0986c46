/*
 * Reads and writes one collection entry as JSON with the keys guid, emoji_type, emoji_data and
 * thumb. The constructor maps a JSON null or a missing key to a Java null for each field, and
 * toJson writes the same keys back, so an item survives a round trip.
 */
package com.valnezo.store.entity.api.collection;

import org.json.JSONException;
import org.json.JSONObject;

/** One entry of the user's collection: its kind ("gif" / "emoji") and data (GIF id or sticker code). */
public class CollectionItem {
    public static class Content {
        private final String data;

        Content(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }
    }

    public final String guid;
    public final String type;
    public final Content emoji;
    public final String thumb;

    public CollectionItem(JSONObject json) {
        // isNull is checked first because optString would turn a JSON null into the text "null".
        guid = json.isNull("guid") ? null : json.optString("guid", null);
        type = json.isNull("emoji_type") ? null : json.optString("emoji_type", null);
        // The Content wrapper is always created, even when emoji_data is absent, so callers only
        // need to null-check getData, not emoji.
        emoji = new Content(json.isNull("emoji_data") ? null : json.optString("emoji_data", null));
        thumb = json.isNull("thumb") ? null : json.optString("thumb", null);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value removes the key, so absent fields stay absent in the output.
            json.put("guid", guid);
            json.put("emoji_type", type);
            json.put("emoji_data", emoji.getData());
            json.put("thumb", thumb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
