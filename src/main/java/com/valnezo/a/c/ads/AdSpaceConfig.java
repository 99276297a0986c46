/*
 * Parses ad-space entries, each naming one placement and holding a map of per-platform AdConfig
 * settings. The space name resolves to an AdSpace constant through SPACES, which the static block
 * fills from every constant's key, and PARSER turns a JSON array into an array of configs.
 */
package com.valnezo.a.c.ads;

import com.valnezo.sdk.data.parser.ArrayParser;
import com.valnezo.sdk.model.Parsable;
import com.valnezo.sdk.util.JsonReader;
import com.valnezo.sdk.util.JsonSupport;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSpaceConfig implements Parsable {
    public final AdSpace space;  // ad_space
    public final HashMap<AdConfig.AdPlatform, AdConfig> platforms;  // ad_platform

    public static final ArrayParser<AdSpaceConfig> PARSER = AdSpaceConfig::parseArray;

    public Object getValue() {
        return this.getSpace();
    }

    public AdSpace getSpace() {
        return this.space;
    }

    private AdSpaceConfig(JSONObject json) {
        JsonReader reader = new JsonReader(json);
        // The ad_space string must match an AdSpace key exactly, case included.
        this.space = reader.getEnum("ad_space", SPACES);
        // Platform entries reuse AdConfig.PARSER, which is reachable here because it is
        // package-private and both classes share a package.
        this.platforms = reader.getMap("ad_platform", AdConfig.PARSER);
    }

    /**
     * The static block fills this map once at class load, so it must be created before that block
     * runs, which its earlier position guarantees.
     */
    private static HashMap<String, AdSpace> SPACES = new HashMap<>();

    /**
     * Any Exception is caught, not only JSON errors, so a failure inside the constructor also
     * leaves that slot null while the remaining entries still parse.
     */
    private static AdSpaceConfig[] parseArray(JSONArray json) {
        int N = json.length();
        AdSpaceConfig[] adSpaceConfigs = new AdSpaceConfig[N];

        for(int i = 0; i < N; ++i) {
            try {
                adSpaceConfigs[i] = new AdSpaceConfig(json.getJSONObject(i));
            } catch (Exception  e) {
                e.printStackTrace();
            }
        }

        return adSpaceConfigs;
    }

    public static enum AdSpace implements JsonSupport.JsonValue {
        KEYBOARD_OPEN("openKeyboard"),
        KEYBOARD_TAB_EMOJI("innerEmojiTab"),
        KEYBOARD_TAB_RECOMMEND("innerRecommendTab"),
        KEYBOARD_TAB_COLLECTION("innerCollectTab"),
        INPUT_FOCUS("inputBoxFocus"),
        QUARTER_TRENDING("associationTrending"),
        QUARTER_SEARCH("associationAd"),
        OVERLAY_TRENDING_LIST("trendingInsertAd"),
        OVERLAY_SEARCH_LIST("searchInsertAd"),
        GIF("gifAd"),
        STORE_OPEN("storePage"), 
        STORE_BANNER("bannerPage"), 
        STORE_LIST("innerStorePage"), 
        STORE_LIST_HOT("innerStorePageHot"), 
        STORE_LIST_REMAINING("innerStorePageMore"), 
        TAILED_GIF("pictureAd"), 
        TAILED_STICKER("emoticonAd"), 
        IN_EMOJI_PACKAGE("keyboardEmoticonPckageAd");

        private String key;

        private AdSpace(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }

        /**
         * Gives the static block an array of all constants in declaration order.
         */
        public static AdSpace[] copyValues() {
            return values().clone();
        }
    }

    static{
        AdSpace[] adSpaceArr = AdSpace.copyValues();
        int i = 0;
        final int len = adSpaceArr.length;

        for(; i<len; i++) {
            AdSpace s = adSpaceArr[i];
            SPACES.put(s.key, s);
        }
    }
}
