/*
 * Holds three colors read once from the host app's resources through ResourceIds, with a fixed
 * fallback for each. ResourceIds.init must run before init, and get returns null until init has
 * run.
 */
package com.valnezo.store.manager;

import android.content.Context;

public class ColorResources {
    private static ColorResources instance;
    public final int placeholderColor;

    public final int textColor;

    public final int highlightColor;

    /**
     * getIdentifier gives 0 for a missing resource, and getColor then throws; the exception is
     * caught and the fallback is returned.
     */
    private static int getColorOrDefault(Context context, int color, int defaultColor) {
        try {
            return context.getColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultColor;
    }

    public static void init(Context context) {
        instance = new ColorResources(context);
    }

    public static ColorResources get() {
        return instance;
    }

    private ColorResources(Context context) {
        placeholderColor = getColorOrDefault(context, ResourceIds.get().tipBackgroundColor, 0xFFcbcbcb);
        textColor = getColorOrDefault(context, ResourceIds.get().tipTextColor1, 0xFFFFFFFF);
        highlightColor = getColorOrDefault(context, ResourceIds.get().tipTextColor2, 0xFFFF0066);
    }
}
