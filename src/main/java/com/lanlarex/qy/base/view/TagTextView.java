/*
 * Builds a complete tag in the constructor: 10 sp white single-line text, density-scaled padding
 * and a rounded background. It also sets LinearLayout params, so it is ready to add to a
 * LinearLayout row.
 */
package com.lanlarex.qy.base.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.qy.vicq.R;

/** A small rounded skill tag, placed marginLeftDp after the previous tag in a horizontal row. */
public class TagTextView extends AppCompatTextView {

	public TagTextView(Context context, String text, int marginLeftDp) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		setText(text);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setTextColor(context.getResources().getColor(R.color.white));
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		int padH = (int) (6 * density);
		int padV = (int) (2 * density);
		setPadding(padH, padV, padH, padV);
		setBackgroundResource(R.drawable.shape_rect_corners_28000000);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The margin arrives in dp and is converted here; 8 dp at density 3 becomes 24 px, and the
		// padding uses the same conversion.
		lp.leftMargin = (int) (marginLeftDp * density);
		setLayoutParams(lp);
	}
}
