package com.lanlarex.qy.common.helper.picture;

import android.app.Activity;
import android.content.Context;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/** Previews from the topic publish screen: the same as PictureLauncher's previews. */
public final class PicturePreview {
	private PicturePreview() {
	}

	public static void previewExternal(Activity activity, int position, List<LocalMedia> media) {
		PictureLauncher.previewExternal(activity, position, media);
	}

	public static void playVideo(Context context, String path) {
		PictureLauncher.playVideo(context, path);
	}
}
