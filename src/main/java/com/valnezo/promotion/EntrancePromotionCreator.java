/*
 * Parses a JSON array into EntrancePromotion objects, keeping one slot per entry.
 */
package com.valnezo.promotion;

import com.valnezo.sdk.data.parser.ArrayParser;

import org.json.JSONArray;
import org.json.JSONObject;

final class EntrancePromotionCreator implements ArrayParser<EntrancePromotion> {
    @Override
    public EntrancePromotion[] parse(JSONArray array) {
        EntrancePromotion[] result = new EntrancePromotion[array.length()];
        for (int i = 0; i < result.length; i++) {
            JSONObject o = array.optJSONObject(i);
            // Non-object entries become null slots, so callers must check each element.
            result[i] = o != null ? new EntrancePromotion(o) : null;
        }
        return result;
    }
}
