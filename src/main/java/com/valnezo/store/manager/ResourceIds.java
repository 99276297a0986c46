/*
 * Looks up drawable and color resource ids by name in the host app's package once, so other code
 * can use them without a Context. get returns null until init has run, and ColorResources reads
 * its color ids from here.
 */
package com.valnezo.store.manager;

import android.content.Context;
import android.content.res.Resources;

public class ResourceIds {
    private static ResourceIds instance;

    public final int backgroundDrawable;

    public final int settingIcon;

    public final int emojiFailIcon;

    public final int stickerFailIcon;

    public final int tipBackgroundColor;

    public final int tipTextColor1;

    public final int tipTextColor2;

    public static void init(Context context) {
        instance = new ResourceIds(context);
    }

    public static ResourceIds get() {
        return instance;
    }

    private ResourceIds(Context context) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // getIdentifier returns 0 for any name the app does not define, so a field of 0 means that
        // resource is missing; ColorResources then uses its fallback colors.
        backgroundDrawable = resources.getIdentifier("dt_store_back", "drawable", packageName);
        settingIcon = resources.getIdentifier("dt_store_setting2x", "drawable", packageName);
        emojiFailIcon = resources.getIdentifier("dt_store_emoji_fail", "drawable", packageName);
        stickerFailIcon = resources.getIdentifier("dt_store_sticker_fail", "drawable", packageName);
        tipBackgroundColor = resources.getIdentifier("bqmm_message_tip_background_color", "color", packageName);
        tipTextColor1 = resources.getIdentifier("bqmm_message_tip_text_color_1", "color", packageName);
        tipTextColor2 = resources.getIdentifier("bqmm_message_tip_text_color_2", "color", packageName);
    }
}
