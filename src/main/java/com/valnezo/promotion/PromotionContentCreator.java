/*
 * Parses a JSON array into PromotionContent objects, keeping one slot per entry.
 */
package com.valnezo.promotion;

import com.valnezo.sdk.data.parser.ArrayParser;

import org.json.JSONArray;
import org.json.JSONObject;

final class PromotionContentCreator implements ArrayParser<PromotionContent> {
    @Override
    public PromotionContent[] parse(JSONArray array) {
        PromotionContent[] result = new PromotionContent[array.length()];
        for (int i = 0; i < result.length; i++) {
            JSONObject o = array.optJSONObject(i);
            // Non-object entries become null slots, so callers must check each element.
            result[i] = o != null ? new PromotionContent(o) : null;
        }
        return result;
    }
}
