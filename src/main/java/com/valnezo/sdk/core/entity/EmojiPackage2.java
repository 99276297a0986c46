/*
 * Holds one promotion read from JSON, decides whether it may be shown now, and writes it back
 * under the same member names so it can be stored and read again. CREATOR builds it from a named
 * member, for JsonReader.getObject or for array elements. isAvailable checks the window
 * [startTime, endTime) and that either promotion or content is set.
 */
package com.valnezo.sdk.core.entity;

import android.content.Context;

import com.valnezo.promotion.Promotion;
import com.valnezo.promotion.PromotionImage;
import com.valnezo.sdk.config.json.JsonConstructor;
import com.valnezo.sdk.model.JsonModel;
import com.valnezo.sdk.util.JsonReader;
import com.valnezo.sdk.util.JsonWriter;

import org.json.JSONObject;

/**
 * A promotion attached to an emoji/sticker or an entrance: its time window, how often it may be
 * shown, what it opens (promotion) and its image (info).
 */
public class EmojiPackage2 implements JsonModel {
    public static final JsonConstructor<EmojiPackage2> CREATOR = (json, name) -> {
        JSONObject o = json.optJSONObject(name);
        // A member that is missing or is not an object gives null, not an empty package.
        return o != null ? new EmojiPackage2(o) : null;
    };

    public final String id;
    public final long startTime;
    public final long endTime;
    public final double intervalHours;
    public final int maxShowCount;
    public final String content;
    public final Promotion promotion;
    public final PromotionImage info;

    public EmojiPackage2() {
        id = null;
        startTime = 0L;
        endTime = 0L;
        intervalHours = 0;
        // Uses -1 for maxShowCount, the same default the JSON constructor uses when the member is
        // absent.
        maxShowCount = -1;
        content = null;
        promotion = null;
        info = null;
    }

    public EmojiPackage2(JSONObject json) {
        JsonReader jr = new JsonReader(json);
        id = jr.getString("guid");
        startTime = jr.optLong("start_time", 0L);
        // A missing end_time means no end: Long.MAX_VALUE keeps now < endTime true.
        endTime = jr.optLong("end_time", Long.MAX_VALUE);
        // Read directly from json because JsonReader has no double getter; a missing member gives
        // 0.
        intervalHours = json.optDouble("interval_hours", 0);
        maxShowCount = jr.optInt("max_show_count", -1);
        content = jr.getString("content");
        promotion = json.has("promotion") && !json.isNull("promotion") ? readPromotion(json) : null;
        info = jr.getObject("promotion_image_info", PromotionImage.CREATOR);
    }

    private static Promotion readPromotion(JSONObject json) {
        JSONObject p = json.optJSONObject("promotion");
        return p != null ? new Promotion(p) : null;
    }

    /** In its time window and with something to show. */
    public boolean isAvailable(Context context) {
        long now = System.currentTimeMillis();
        // Example: with startTime 1000 and endTime 2000, a now of 2000 is outside, since endTime
        // is exclusive.
        return context != null && now >= startTime && now < endTime && (promotion != null || content != null);
    }

    @Override
    public JSONObject toJson() {
        JsonWriter jw = new JsonWriter();
        jw.put("guid", id);
        jw.put("start_time", startTime);
        jw.put("end_time", endTime);
        // JSONObject.put with a double throws for NaN or infinite values, so the error is caught
        // here and the member is left out.
        try {
            jw.json.put("interval_hours", intervalHours);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jw.put("max_show_count", maxShowCount);
        jw.put("content", content);
        jw.put("promotion", promotion);
        jw.put("promotion_image_info", info);
        return jw.json;
    }
}
