/*
 * Builds a title row entirely in code: a back button on the left and a single-line title filling
 * the rest. Both children get the same 48dp height, which is also the row's minimum height. The
 * back button forwards to the hosting Activity's onBackPressed.
 */
package com.valnezo.store.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.sdk.display.DensityUtil;

/** Title row of the store and web screens: a back button and the title. */
public class DTStoreTitleBar extends LinearLayout {
    /**
     * Both children are public and final, so callers set the title text or change the button
     * directly.
     */
    public final Button backButton;
    public final TextView titleView;

    public DTStoreTitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(245, 245, 245));
        int height = DensityUtil.dpToPx(context, 48f);
        setMinimumHeight(height);
        backButton = new Button(context);
        backButton.setText("Back");
        backButton.setOnClickListener(v -> {
            // The check is needed because the bar may be built with a Context that is not itself
            // an Activity, such as a wrapper; then the click does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        titleView = new TextView(context);
        titleView.setTextColor(Color.rgb(51, 51, 51));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // A width of 0 with weight 1 lets the title take all the width left over after the back
        // button.
        LayoutParams lp = new LayoutParams(0, height, 1f);
        lp.leftMargin = DensityUtil.dpToPx(context, 8f);
        addView(titleView, lp);
    }
}
