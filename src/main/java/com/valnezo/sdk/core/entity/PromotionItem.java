/*
 * Parses a keyboard-tab promotion from JSON: its guid, position, display rule, image and the
 * Promotion it opens. CREATOR turns a JSON array into an array of items, and Rule.matches decides
 * whether the item applies now on this platform.
 */
package com.valnezo.sdk.core.entity;

import android.content.Context;

import com.valnezo.promotion.Promotion;
import com.valnezo.promotion.PromotionImage;
import com.valnezo.sdk.data.parser.ArrayParser;
import com.valnezo.sdk.util.JsonReader;

import org.json.JSONArray;
import org.json.JSONObject;

/** A promotion page placed at a position of a keyboard tab, shown while its rule matches. */
public class PromotionItem {
    public static final ArrayParser<PromotionItem> CREATOR = array -> {
        PromotionItem[] items = new PromotionItem[array.length()];
        for (int i = 0; i < items.length; i++) {
            JSONObject o = array.optJSONObject(i);
            // Elements that are not objects become null slots, so the result keeps the array's
            // length and indexes.
            items[i] = o != null ? new PromotionItem(o) : null;
        }
        return items;
    };

    /** Time window and platform the item is meant for. */
    public static class Rule {
        final long startTime;
        final long endTime;
        final String os;

        Rule(JSONObject json) {
            // A missing rule object gives a rule with no window limits and no os, which matches
            // whenever context is non-null.
            startTime = json != null ? json.optLong("start_time", 0L) : 0L;
            endTime = json != null ? json.optLong("end_time", Long.MAX_VALUE) : Long.MAX_VALUE;
            os = json != null && !json.isNull("os") ? json.optString("os", null) : null;
        }

        public boolean matches(Context context) {
            long now = System.currentTimeMillis();
            // The window is [startTime, endTime); an os of null matches any platform, otherwise
            // only "android" matches, in any case.
            return context != null && now >= startTime && now < endTime
                    && (os == null || "android".equalsIgnoreCase(os));
        }
    }

    public final String id;
    public final int position;
    public final Rule rule;
    public final PromotionImage image;
    public final Promotion promotion;

    public PromotionItem(JSONObject json) {
        JsonReader jr = new JsonReader(json);
        id = jr.getString("guid");
        // Position defaults to 1 when absent.
        position = jr.optInt("position", 1);
        rule = new Rule(json.optJSONObject("rule"));
        image = jr.getObject("promotion_image_info", PromotionImage.CREATOR);
        JSONObject p = json.optJSONObject("promotion");
        promotion = p != null ? new Promotion(p) : null;
    }
}
