/*
 * Parses a store answer object into a kind and an array of PreloadPackage. toJson writes the same
 * shape back, so its output can be read again by the constructor. PARSER turns a JSON array into
 * an array of these responses.
 */
package com.valnezo.store.model.data.emoji;

import com.valnezo.sdk.data.parser.ArrayParser;
import com.valnezo.sdk.model.Parsable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A list of packages the store answers under a kind ("recommend" or "preloads"). */
public class RecommendPackageResponse implements Parsable<String> {
    public static final ArrayParser<RecommendPackageResponse> PARSER = array -> {
        RecommendPackageResponse[] result = new RecommendPackageResponse[array.length()];
        for (int i = 0; i < result.length; i++) {
            JSONObject o = array.optJSONObject(i);
            // Elements that are not objects become null entries, which keeps indexes aligned with
            // the input.
            result[i] = o != null ? new RecommendPackageResponse(o) : null;
        }
        return result;
    };

    public final String kind;
    public final PreloadPackage[] packages;
    /** The same packages, as the keyboard's recommend tab reads them. */
    public final PreloadPackage[] preloadPackages;
    /** Parsed from a store answer (not an empty placeholder). */
    public final boolean initialized;

    public RecommendPackageResponse(JSONObject json) {
        kind = json.isNull("type") ? null : json.optString("type", null);
        JSONArray list = json.optJSONArray("packages");
        // A missing packages array gives an empty array, and a non-object element becomes a
        // package with all fields null.
        packages = new PreloadPackage[list != null ? list.length() : 0];
        for (int i = 0; i < packages.length; i++) {
            JSONObject o = list.optJSONObject(i);
            packages[i] = new PreloadPackage(o != null ? o : new JSONObject());
        }
        // Both fields refer to the same array, so a change to an element shows in both.
        preloadPackages = packages;
        initialized = true;
    }

    /**
     * The kind is this object's Parsable value.
     */
    @Override
    public String getValue() {
        return kind;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", kind);
            JSONArray list = new JSONArray();
            for (PreloadPackage p : packages) {
                list.put(p.toJson());
            }
            json.put("packages", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
