/*
 * Builds its content in code: a 60 dp RippleImageView centred in the frame and a loading text at
 * the bottom centre. An 80 dp minimum height lets both fit. Sizes are scaled by display density,
 * so they keep the same physical size across screens.
 */
package com.lanlarex.qy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qy.vicq.R;

/** Header shown while the discover list refreshes: a searching ripple and a loading line. */
public class HeadMatchView extends FrameLayout {

	public HeadMatchView(Context context) {
		this(context, null);
	}

	public HeadMatchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		RippleImageView ripple = new RippleImageView(context);
		addView(ripple, new LayoutParams((int) (60 * density), (int) (60 * density), Gravity.CENTER));
		TextView text = new TextView(context);
		text.setText(R.string.loading);
		addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
		setMinimumHeight((int) (80 * density));
	}
}
