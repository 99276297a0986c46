package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public abstract class ScreenUtil2 {

    /**
     * Returns the display width in pixels from the context's resource display metrics.
     */
    public static final int getScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }
}
