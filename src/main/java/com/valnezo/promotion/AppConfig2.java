/*
 * Holds app-wide settings parsed from a JSON config: the launch page, several feature switches,
 * several update intervals and a list of per-entrance promotions. The constructor reads each key
 * once and falls back to a fixed default when a value is missing. toJson writes the same keys
 * back, and findEntrance looks up one entrance's promotion while honoring the entrance switch.
 */
package com.valnezo.promotion;

import android.text.TextUtils;

import com.valnezo.sdk.model.JsonModel;
import com.valnezo.sdk.util.JsonReader;
import com.valnezo.sdk.util.JsonWriter;

import org.json.JSONObject;

public class AppConfig2 implements JsonModel {
    /**
     * Default home page.
     */
    public final String defaultLaunchPage;
    public final boolean associationSwitch;
    public final long logUploadInterval;
    public final long codesPromotionInterval;
    public final long whitelistUpdateInterval;
    public final long configUpdateInterval;
    public final long emojiCodesPromotionInterval;
    public final long adPlatformConfigUpdateInterval;
    public final boolean tailSwitch;
    public final boolean inputboxFocusSwitch;
    private final boolean entranceSwitch;
    private final EntrancePromotion[] entranceConfigs;

    /**
     * Returns the first entry whose entrance equals the argument. It returns null when the
     * entrance switch is off, when no configs were parsed, or when nothing matches.
     * TextUtils.equals lets a null argument match an entry whose entrance is null.
     */
    public EntrancePromotion findEntrance(String entrance) {
        if (entranceSwitch && entranceConfigs != null) {
            for (EntrancePromotion entry : entranceConfigs) {
                if (TextUtils.equals(entry.entrance, entrance)) {
                    return entry;
                }
            }
        }

        return null;
    }

    @Override
    public JSONObject toJson() {
        JsonWriter jw = new JsonWriter();
        // The keys match those the constructor reads.
        jw.put("entrance_config", entranceConfigs);
        jw.put("default_launch_page", defaultLaunchPage);
        jw.put("association_switch", associationSwitch);
        jw.put("entrance_switch", entranceSwitch);
        jw.put("log_upload_interval", logUploadInterval);
        jw.put("codes_promotion_interval", codesPromotionInterval);
        jw.put("whitelist_update_interval", whitelistUpdateInterval);
        jw.put("config_update_interval", configUpdateInterval);
        jw.put("emoji_codes_promotion_interval", emojiCodesPromotionInterval);
        jw.put("ad_platform_config_update_interval", adPlatformConfigUpdateInterval);

        jw.put("tail_switch", tailSwitch);
        jw.put("inputbox_focus_switch", inputboxFocusSwitch);

        return jw.json;
    }

    public AppConfig2(JSONObject json) {
        JsonReader jr = new JsonReader(json);
        entranceConfigs = jr.getArray("entrance_config", EntrancePromotion.CREATOR);
        defaultLaunchPage = jr.getString("default_launch_page");
        // The remaining values are read from the raw JSONObject with optBoolean and optLong, which
        // return the given default when the key is absent or can't be converted, so json must not
        // be null. Every switch defaults to on.
        associationSwitch = json.optBoolean("association_switch", true);
        entranceSwitch = json.optBoolean("entrance_switch", true);
        logUploadInterval = json.optLong("log_upload_interval", 7200000L);
        codesPromotionInterval = json.optLong("codes_promotion_interval", 300000L);
        whitelistUpdateInterval = json.optLong("whitelist_update_interval", 7200000L);
        configUpdateInterval = json.optLong("config_update_interval", 7200000L);
        emojiCodesPromotionInterval = json.optLong("emoji_codes_promotion_interval", 300000L);
        adPlatformConfigUpdateInterval = json.optLong("ad_platform_config_update_interval", 30000L);
        tailSwitch = json.optBoolean("tail_switch", true);
        inputboxFocusSwitch = json.optBoolean("inputbox_focus_switch", true);
    }
}
