/*
 * Holds one recommended package's guid, name and cover, read from JSON and written back under the
 * same keys.
 */
package com.valnezo.store.model.data.emoji;

import org.json.JSONException;
import org.json.JSONObject;

/** A package the store recommends (shown on the keyboard's recommend tab). */
public class PreloadPackage {
    public final String guid;
    public final String name;
    public final String cover;

    public PreloadPackage(JSONObject json) {
        // isNull is checked first because optString turns a JSON null into the text "null"; this
        // way both a missing key and a null give null.
        guid = json.isNull("guid") ? null : json.optString("guid", null);
        name = json.isNull("name") ? null : json.optString("name", null);
        cover = json.isNull("cover") ? null : json.optString("cover", null);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("guid", guid);
            json.put("name", name);
            json.put("cover", cover);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
