package com.netease.nim.uikit.common.util.media;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

/** Image helpers. */
public final class ImageUtil {
	private ImageUtil() {
	}

	/** Tints the image view's drawable with color (a mutated copy, so other users keep theirs). */
	public static void changeImageViewColor(ImageView view, int color) {
		Drawable drawable = view.getDrawable();
		if (drawable == null) {
			return;
		}
		Drawable tinted = DrawableCompat.wrap(drawable.mutate());
		DrawableCompat.setTintList(tinted, ColorStateList.valueOf(color));
		view.setImageDrawable(tinted);
	}
}
