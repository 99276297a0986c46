/*
 * Reads one sticker's fields from a JSON object. PARSER fetches the object under a given name and
 * returns null when there is none.
 */
package com.valnezo.store.network.model;

import com.valnezo.sdk.config.json.JsonConstructor;

import org.json.JSONObject;

/** A sticker as the store API sends it. */
public class EmojiData {
    public static final JsonConstructor<EmojiData> PARSER = (json, name) -> {
        JSONObject o = json.optJSONObject(name);
        return o != null ? new EmojiData(o) : null;
    };

    public final String guid;
    public final String code;
    public final String text;
    public final String main;
    public final String thumb;
    public final String packageId;
    public final boolean animated;

    public EmojiData(JSONObject json) {
        guid = str(json, "guid");
        code = str(json, "code");
        text = str(json, "text");
        main = str(json, "main");
        thumb = str(json, "thumb");
        packageId = str(json, "package_id");
        // Animated is true for "1", for a number 1 (optString gives "1"), or for boolean true or
        // "true"; anything else is false.
        animated = "1".equals(str(json, "is_animated")) || json.optBoolean("is_animated", false);
    }

    /**
     * Both a missing key and a JSON null give null rather than the text "null".
     */
    static String str(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name, null);
    }
}
