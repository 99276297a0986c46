/*
 * Converts between dp, sp and pixels using the display density.
 */
package ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtils {
    public float density;

    public DisplayUtils() {
        // Read once from the system display metrics; scaleDp keeps using this value even if the
        // density changes later.
        this.density = Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dipToPixels(Context context, float dip) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. The result is truncated, not rounded, so density
        // 2.75 and 10 dp give 27 here but 28 from dpToPx.
        return (int) TypedValue.applyDimension(1, dip, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(float dp) {
        return (int) ((Resources.getSystem().getDisplayMetrics().density * dp) + 0.5f);
    }

    public static float pxToDp(int px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    public static int spToPx(float sp) {
        return (int) ((Resources.getSystem().getDisplayMetrics().scaledDensity * sp) + 0.5f);
    }

    public int scaleDp(float dp) {
        return (int) ((this.density * dp) + 0.5f);
    }
}
