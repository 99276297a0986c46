/*
 * Holds the screen's width and height in pixels, read once from the system display metrics when
 * the class is first used.
 */
package app.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** The screen size in pixels. */
public class ScreenMetrics {
    public static float screenWidth;
    public static float screenHeight;

    static {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
