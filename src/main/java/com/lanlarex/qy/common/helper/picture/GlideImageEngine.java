/*
 * Adapts PictureSelector's ImageEngine interface to Glide through the single INSTANCE made
 * possible by the private constructor. Each method starts a Glide request bound to the given
 * context, and pauseRequests and resumeRequests act on that context's request manager.
 */
package com.lanlarex.qy.common.helper.picture;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/** PictureSelector's image loading, done with Glide. */
final class GlideImageEngine implements ImageEngine {
	static final GlideImageEngine INSTANCE = new GlideImageEngine();

	private GlideImageEngine() {
	}

	@Override
	public void loadImage(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).into(imageView);
	}

	@Override
	public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
		Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
	}

	@Override
	public void loadAlbumCover(Context context, String url, ImageView imageView) {
		// asBitmap decodes a single frame, so an animated image shows as a still cover, and
		// centerCrop fills the view by cropping the image.
		Glide.with(context).asBitmap().load(url).centerCrop().into(imageView);
	}

	@Override
	public void loadGridImage(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).centerCrop().into(imageView);
	}

	@Override
	public void pauseRequests(Context context) {
		Glide.with(context).pauseRequests();
	}

	@Override
	public void resumeRequests(Context context) {
		Glide.with(context).resumeRequests();
	}
}
