/*
 * Holds one banner: a promotion image together with its promotion info, read from JSON and written
 * back by toJson under the same two keys.
 */
package com.valnezo.promotion;

import com.valnezo.sdk.data.parser.ArrayParser;
import com.valnezo.sdk.core.entity.EmojiPackage2;
import com.valnezo.sdk.model.JsonModel;
import com.valnezo.sdk.util.JsonReader;
import com.valnezo.sdk.util.JsonWriter;

import org.json.JSONObject;

/**
 * Promotion banner definition.
 *
 */
public class PromotionContent implements JsonModel {
    public final PromotionImage promotionImageInfo;
    public final EmojiPackage2 promotionInfo;

    @Override
    public JSONObject toJson() {
        JsonWriter jw = new JsonWriter();
        jw.put("promotion_image_info", promotionImageInfo);
        jw.put("promotion_info", promotionInfo);

        return jw.json;
    }

    /**
     * A shared parser passed to JsonReader.getArray, as EntrancePromotion does when it reads its
     * banners.
     */
    static final ArrayParser<PromotionContent> CREATOR = new PromotionContentCreator();

    /**
     * The constructor is package-private, so instances come from CREATOR or from other code in
     * this package.
     */
    PromotionContent(JSONObject json) {
        JsonReader jr = new JsonReader(json);
        promotionImageInfo = jr.getObject("promotion_image_info", PromotionImage.CREATOR);
        promotionInfo = jr.getObject("promotion_info", EmojiPackage2.CREATOR);
    }
}
