/*
 * Builds a centered, vertical error panel with a failure image, a themed message and a reload
 * button. Each colour, size and text comes from ThemeConfig, with the built-in value used as the
 * fallback. The view sets no click listener, so the host wires its own handling onto the public
 * reloadButton. onMeasure forces an exact width so the panel spans the full width its parent
 * offers.
 */
package com.ixdetec.bqmmsdk.ui.error;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.sdk.display.DensityUtil;
import com.ixdetec.bqmmsdk.drawable.DrawableProvider;
import com.ixdetec.bqmmsdk.resourceutil.StringResources;
import com.ixdetec.bqmmsdk.theme.ThemeConfig;

public class ErrorView extends LinearLayout {

    /**
     * Public so the host can attach the retry click listener; nothing here reacts to clicks.
     */
    public final Button reloadButton;

    public ErrorView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);

        ImageView failImg = new ImageView(context);
        failImg.setImageDrawable(DrawableProvider.getAssetDrawable("bqmm_failload.png", context));
        failImg.setScaleType(ScaleType.FIT_CENTER);
        // addView must come before the next two lines, because it assigns the default
        // LinearLayout.LayoutParams that they edit; before that getLayoutParams is null.
        this.addView(failImg);
        failImg.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        failImg.getLayoutParams().height = DensityUtil.dpToPx(context, 90f);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ThemeConfig.getColor("bqmm_shop_network_error_text_color", Color.argb(255, 188, 188, 188)));
        // COMPLEX_UNIT_PX applies the ThemeConfig value as raw pixels with no density or font
        // scaling, so a fallback of 18 means 18 pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ThemeConfig.getTextSize("bqmm_shop_network_error_text_size", 18));
        textView.setText(ThemeConfig.getText("bqmm_shop_network_error_text", StringResources.current.networkErrorText));
        this.addView(textView);
        // One 5dp margin is shared by the message text and the button's left, right and bottom
        // sides.
        int margin = DensityUtil.dpToPx(context, 5f);
        LinearLayout.LayoutParams params = (LayoutParams) textView.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
        reloadButton = new Button(context);
        reloadButton.setGravity(Gravity.CENTER);
        reloadButton.setTextColor(ThemeConfig.getColor("bqmm_reload_button_text_color", Color.argb(255, 26, 198, 223)));
        reloadButton.setBackgroundColor(
                ThemeConfig.getColor("bqmm_reload_button_background_color", Color.argb(255, 255, 255, 255)));
        reloadButton.setBackgroundDrawable(DrawableProvider.getButtonBackground(context));
        reloadButton.setText(ThemeConfig.getText("bqmm_reload_button_text", StringResources.current.reloadButtonText));
        reloadButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ThemeConfig.getTextSize("bqmm_reload_button_text_size", 14));
        this.addView(reloadButton);
        // The cast holds because the button was added to this LinearLayout, which gives it
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params1 = (LayoutParams) reloadButton.getLayoutParams();
        params1.width = DensityUtil.dpToPx(context, 80f);
        params1.height = DensityUtil.dpToPx(context, 45f);
        // The 10dp top margin sets the button further apart from the text than the 5dp used
        // elsewhere.
        params1.setMargins(margin, DensityUtil.dpToPx(context, 10f), margin, margin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rewriting the width spec to EXACTLY with the incoming size makes LinearLayout measure
        // the panel at the full offered width even under wrap_content (AT_MOST), so the centered
        // children sit in the middle of that width; the height spec is passed through unchanged.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
