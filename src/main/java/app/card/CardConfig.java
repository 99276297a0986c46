package app.card;

import android.content.Context;
import android.util.TypedValue;

/** Geometry of the swipe-card deck: how many cards show, their scale step and offset. */
public final class CardConfig {
	/** Cards drawn at once; the rest stay detached. */
	public static int MAX_SHOW_COUNT = 3;
	/** Each card below the top one is this much smaller. */
	public static float SCALE_GAP = 0.05f;
	/** Each card below the top one is moved down this many pixels. */
	public static int TRANS_Y_GAP;

	private CardConfig() {
	}

	public static void init(Context context) {
		TRANS_Y_GAP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				context.getResources().getDisplayMetrics());
	}
}
