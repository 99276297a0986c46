/*
 * Parses per-platform ad settings from JSON objects into immutable AdConfig instances, resolving
 * the platform string through a key table that the static block fills from the AdPlatform
 * constants. AdSpaceConfig reads its ad_platform map with PARSER, and getValue exposes the
 * platform, the same type as that map's keys.
 */
package com.valnezo.a.c.ads;

import com.valnezo.sdk.data.parser.ArrayParser;
import com.valnezo.sdk.model.Parsable;
import com.valnezo.sdk.util.JsonReader;
import com.valnezo.sdk.util.JsonSupport;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig implements Parsable {
    public final AdPlatform platform;
    public final int weight;
    public final int position;
    public final long showAdInterval;
    public final String adslotUrl;
    public final String adslotId;

    static final ArrayParser<AdConfig> PARSER = AdConfig::parseArray;

    public Object getValue() {
        return this.getPlatform();
    }

    public AdPlatform getPlatform() {
        return this.platform;
    }

    private AdConfig(JSONObject json) {
        JsonReader reader = new JsonReader(json);
        // The platform lookup is an exact, case-sensitive match against the enum keys held in
        // PLATFORMS.
        this.platform = reader.getEnum("platform", PLATFORMS);
        // -1 is handed to the reader as the fallback for both weight and position.
        this.weight = reader.getInt("weight", -1);
        this.position = reader.getInt("position", -1);
        this.showAdInterval = reader.getLong("show_ad_interval", 7200000L);
        this.adslotUrl = reader.getString("adslot_url");
        this.adslotId = reader.getString("adslot_id");
    }

    /**
     * This field must stay declared above the static block, because static initializers run in
     * textual order and an earlier block would put into a null map.
     */
    private static final HashMap<String, AdPlatform> PLATFORMS = new HashMap<>();

    /**
     * The result always has the input's length; an element that is not a JSON object leaves its
     * slot null, so callers must skip nulls.
     */
    private static AdConfig[] parseArray(JSONArray json) {
        int N = json.length();
        AdConfig[] configs = new AdConfig[N];

        for(int i = 0; i < N; ++i) {
            try {
                configs[i] = new AdConfig(json.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return configs;
    }

    public static enum AdPlatform implements JsonSupport.JsonValue {
        TUIA("tuia"),
        BXM("bxm"),
        DOUMENG("Clotfun");

        private String key;

        private AdPlatform(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }

        public static AdConfig.AdPlatform[] copyValues() {
            return values().clone();
        }
    }

    static {
        AdPlatform[] platformArr = AdPlatform.copyValues();
        int i = 0;
        final int len = platformArr.length;

        for(; i<len; i++) {
            AdPlatform p = platformArr[i];
            PLATFORMS.put(p.key, p);
        }

    }
}
