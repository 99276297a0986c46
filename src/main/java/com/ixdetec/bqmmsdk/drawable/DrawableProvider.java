package com.ixdetec.bqmmsdk.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.ixdetec.bqmmsdk.theme.ThemeConfig;
import com.valnezo.sdk.display.DensityUtil;
import com.valnezo.sdk.widget.drawable.AssetDrawable;

import java.io.IOException;

/** Drawables of the emoji SDK's views. */
public final class DrawableProvider {
    private DrawableProvider() {
    }

    /** The asset picture, or a grey placeholder shape when the app has no such asset. */
    public static Drawable getAssetDrawable(String name, Context context) {
        try {
            return new AssetDrawable(context.getResources(), name);
        } catch (IOException e) {
            GradientDrawable placeholder = new GradientDrawable();
            placeholder.setShape(GradientDrawable.OVAL);
            placeholder.setColor(0xFFCBCBCB);
            int size = DensityUtil.dpToPx(context, 60f);
            placeholder.setSize(size, size);
            return placeholder;
        }
    }

    /** Rounded button with the theme's background and border colours. */
    public static Drawable getButtonBackground(Context context) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(DensityUtil.dpToPx(context, 4f));
        bg.setColor(ThemeConfig.getColor("bqmm_reload_button_background_color", 0xFFFFFFFF));
        bg.setStroke(DensityUtil.dpToPx(context, 1f), ThemeConfig.getColor("bqmm_reload_button_border_color", 0xFF1AC6DF));
        return bg;
    }
}
