/*
 * One shared instance converts dp to pixels and reports the screen size in dp from the given
 * context's display metrics. Each result is rounded to the nearest whole number.
 */
package app.display;

import android.content.Context;
import android.util.DisplayMetrics;

/** Converts between dp and px and reads the screen size in dp. */
public final class DensityUtil {
	private static final DensityUtil INSTANCE = new DensityUtil();

	private DensityUtil() {
	}

	public static DensityUtil get() {
		return INSTANCE;
	}

	public int dp2px(float dp, Context context) {
		// Adding 0.5 before the int cast rounds positive values to the nearest whole number: 10 dp
		// at density 2.75 is 27.5 + 0.5, which becomes 28 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public int getScreenWidthDp(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example, 1080 px wide at density 2.625 gives 411.4 + 0.5, which is truncated to 411
		// dp.
		return (int) (dm.widthPixels / dm.density + 0.5f);
	}

	public int getScreenHeightDp(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (dm.heightPixels / dm.density + 0.5f);
	}
}
