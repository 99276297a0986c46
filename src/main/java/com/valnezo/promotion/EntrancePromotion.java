package com.valnezo.promotion;

import android.content.Context;
import android.text.TextUtils;

import com.valnezo.sdk.core.entity.EmojiPackage2;
import com.valnezo.sdk.core.entity.PromotionItem;
import com.valnezo.sdk.data.parser.ArrayParser;
import com.valnezo.sdk.model.JsonModel;
import com.valnezo.sdk.util.JsonReader;
import com.valnezo.sdk.util.JsonSupport;
import com.valnezo.sdk.util.JsonWriter;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Promotion definition.
 *
 */
public class EntrancePromotion implements JsonModel {
    /**
     * Set only for entrances other than "bannerPage".
     */
    public final EmojiPackage2 promotionInfo;

    public final PromotionItem[] promotions;

    /**
     * Set only for the "bannerPage" entrance; null for every other entrance.
     */
    public final PromotionContent[] banners;

    final String entrance;

    private final StatusKey statusKey;
    private final StatusKey lastShownKey;
    private final StatusKey showCountKey;

    static final ArrayParser<EntrancePromotion> CREATOR = new EntrancePromotionCreator();

    /**
     * Gets all available promotions of current entrance.
     *
     * @param context context
     * @return a list of available promotions
     */
    public ArrayList<PromotionItem> getAvailablePromotions(Context context) {
        // Never returns null: when there are no promotions the list is empty.
        ArrayList<PromotionItem> available = new ArrayList<PromotionItem>();

        if (promotions != null) {
            for (PromotionItem item : promotions) {
                if (item.rule.matches(context)) {
                    available.add(item);
                }
            }
        }

        return available;
    }

    @Override
    public JSONObject toJson() {
        JsonWriter jw = new JsonWriter();
        jw.put("entrance", entrance);
        jw.put("promotion_info", promotionInfo);

        jw.put("banners", banners);
        return jw.json;
    }

    EntrancePromotion(JSONObject json) {
        JsonReader jr = new JsonReader(json);
        entrance = jr.getString("entrance");
        // "bannerPage" entries carry only banners. All other entries carry promotion_info and
        // promotions. The fields that do not apply stay null.
        if (!TextUtils.equals(entrance, "bannerPage")) {
            promotionInfo = jr.getObject("promotion_info", EmojiPackage2.CREATOR);
            promotions = jr.getArray("promotions", PromotionItem.CREATOR);
            banners = null;
        } else {
            promotionInfo = null;
            promotions = null;
            banners = jr.getArray("banners", PromotionContent.CREATOR);
        }

        // Three stored values per entrance, kept apart by the entrance name and a suffix letter. A
        // null entrance becomes the text "null" here.
        statusKey = new StatusKey(entrance + "\"g");
        lastShownKey = new StatusKey(entrance + "\"s");
        showCountKey = new StatusKey(entrance + "\"t");
    }

    /**
     * Gets the promotion info of current entrance if it may be shown now.
     *
     * @param context context
     * @return the promotion info, or {@code null} if there is none or it may not be shown now
     */
    public EmojiPackage2 getActivePromotion(Context context) {
        if (isPromotionActive(promotionInfo, context)) {
            return promotionInfo;
        }

        return null;
    }

    /**
     * Records shown promotion information when showing promotion for user.
     *
     * @param context context
     */
    public void recordShown(Context context) {
        // Reads and writes the same store and keys as isPromotionActive. The status id is left as
        // that method last stored it.
        JsonSupport js = new JsonSupport("valnezo.api.plus.STATUS.entries", context);
        int count = js.getInt(showCountKey, 0);
        js.edit().putLong(lastShownKey.getKey(), System.currentTimeMillis())
            .putInt(showCountKey.getKey(), count + 1).apply();
    }

    /**
     * Promotion-status's key of current promotion.
     */
    public static class StatusKey implements JsonSupport.JsonValue {
        private String key;

        /**
         * Constructs a new promotion-status key.
         *
         * @param key key name
         */
        public StatusKey(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    /**
     * Not a pure check: when a different promotion id is stored, this resets the shown time and
     * count for this entrance.
     */
    private boolean isPromotionActive(EmojiPackage2 p, Context context) {
        if (p == null) {
            return false;
        }

        JsonSupport js = new JsonSupport("valnezo.api.plus.STATUS.entries", context);
        long lastTime = -1;
        int count = 0;
        if (TextUtils.equals(js.getString(statusKey, null), p.id)) {
            lastTime = js.getLong(lastShownKey, -1L);
            count = js.getInt(showCountKey, 0);
        } else {
            // Another promotion is stored: reset the status for this one.
            js.edit().putString(statusKey.getKey(), p.id)
                .putLong(lastShownKey.getKey(), -1).putInt(showCountKey.getKey(), 0).apply();
        }

        long now = System.currentTimeMillis();
        // The window includes startTime and excludes endTime.
        if (now < p.startTime || now >= p.endTime) {
            return false;
        }

        // The interval is given in hours.
        if (!(now - lastTime > p.intervalHours * 3.6E06)) {
            // 3.6E06 is the number of milliseconds in an hour, so intervalHours 2 needs a gap
            // above 7,200,000 ms. After a reset lastTime is -1, so the gap is now + 1 and passes
            // any realistic interval.
            return false;
        }

        // A negative count means no limit.
        int maxShownCount = p.maxShowCount;
        if (!(maxShownCount < 0 || count < maxShownCount)) {
            return false;
        }
        return true;
    }
}
