package util;

import android.content.res.Resources;

/** Screen size in pixels, read from the display at start. */
public final class ScreenInfo {
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    private ScreenInfo() {
    }
}
