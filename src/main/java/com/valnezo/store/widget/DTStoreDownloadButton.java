/*
 * Draws a store download button as a label laid over a horizontal progress bar, framed by a
 * rounded, bordered background. setProgress writes a percent into both the bar and the label. The
 * colour setters restyle the bar, label and background drawable without replacing them.
 */
package com.valnezo.store.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnezo.sdk.display.DensityUtil;

/** The download button of the store screens: a label over a progress bar, with a border. */
public class DTStoreDownloadButton extends FrameLayout {
    private final ProgressBar progress;
    private final TextView label;
    private final GradientDrawable background = new GradientDrawable();
    private int borderColor = 0xFFBCBCBC;

    public DTStoreDownloadButton(Context context) {
        super(context);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(100);
        progress.setVisibility(GONE);
        // Added before the label so the bar is drawn underneath the text.
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The one drawable keeps 4dp corners, a white fill and a 1dp border; setBorderColor and
        // setBackgroundColor change it in place.
        background.setCornerRadius(DensityUtil.dpToPx(context, 4f));
        background.setColor(0xFFFFFFFF);
        background.setStroke(DensityUtil.dpToPx(context, 1f), borderColor);
        setBackground(background);
        setClickable(true);
        setMinimumHeight(DensityUtil.dpToPx(context, 40f));
    }

    /** 1 shows the progress bar, 0 hides it. */
    public void setProgressVisibility(int visible) {
        // Only the value 1 shows the bar; any other value hides it.
        progress.setVisibility(visible == 1 ? VISIBLE : GONE);
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public CharSequence getLabel() {
        return label.getText();
    }

    /** Label and percent (0..100). */
    public void setProgress(String text, float percent) {
        // The percent is added to the label only strictly between 0 and 100: "Download" with 42.4
        // reads "Download 42%", while 0 or 100 show just the text.
        label.setText(percent > 0 && percent < 100 ? text + " " + Math.round(percent) + "%" : text);
        // Rounded because the bar counts in whole steps up to its maximum of 100.
        progress.setProgress(Math.round(percent));
    }

    public int getProgress() {
        return progress.getProgress();
    }

    public void setProgressColor(int color) {
        progress.setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setProgressBackgroundColor(int color) {
        progress.setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        background.setStroke(DensityUtil.dpToPx(getContext(), 1f), color);
    }

    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled buttons are dimmed to 60% opacity.
        setAlpha(enabled ? 1f : 0.6f);
    }
}
