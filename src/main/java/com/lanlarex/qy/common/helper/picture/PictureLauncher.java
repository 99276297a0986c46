package com.lanlarex.qy.common.helper.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens PictureSelector the ways the app needs. Pickers return to the activity's onActivityResult
 * with PictureConfig.CHOOSE_REQUEST (188) unless a request code is given; the result is read with
 * PictureSelector.obtainSelectorList(data). Previews and video playback need no result.
 */
public final class PictureLauncher {
	private PictureLauncher() {
	}

	/** type 2 picks up to 9 images, type 3 one video; the current picks come pre-selected. */
	public static void pickImages(Activity activity, boolean showCamera, int type, List<LocalMedia> selected) {
		boolean video = type == 3;
		PictureSelector.create(activity)
				.openGallery(video ? SelectMimeType.ofVideo() : SelectMimeType.ofImage())
				.setImageEngine(GlideImageEngine.INSTANCE)
				.isDisplayCamera(showCamera)
				.setSelectionMode(video ? SelectModeConfig.SINGLE : SelectModeConfig.MULTIPLE)
				.setMaxSelectNum(video ? 1 : 9)
				.setMaxVideoSelectNum(1)
				.setSelectedData(selected == null ? new ArrayList<LocalMedia>() : selected)
				.forResult(PictureConfig.CHOOSE_REQUEST);
	}

	public static void pickSingleImage(Activity activity, List<LocalMedia> selected) {
		PictureSelector.create(activity)
				.openGallery(SelectMimeType.ofImage())
				.setImageEngine(GlideImageEngine.INSTANCE)
				.setSelectionMode(SelectModeConfig.SINGLE)
				.setSelectedData(selected == null ? new ArrayList<LocalMedia>() : selected)
				.forResult(PictureConfig.CHOOSE_REQUEST);
	}

	public static void pickSingleVideo(Activity activity, List<LocalMedia> selected) {
		selectVideoForResult(activity, PictureConfig.CHOOSE_REQUEST, selected);
	}

	public static void selectPictures(Activity activity, int maxCount, List selected) {
		PictureSelector.create(activity)
				.openGallery(SelectMimeType.ofImage())
				.setImageEngine(GlideImageEngine.INSTANCE)
				.setSelectionMode(SelectModeConfig.MULTIPLE)
				.setMaxSelectNum(maxCount)
				.setSelectedData(asMedia(selected))
				.forResult(PictureConfig.CHOOSE_REQUEST);
	}

	public static void selectVideo(Activity activity, List selected) {
		selectVideoForResult(activity, PictureConfig.CHOOSE_REQUEST, selected);
	}

	public static void selectVideoForResult(Activity activity, int requestCode, List selected) {
		PictureSelector.create(activity)
				.openGallery(SelectMimeType.ofVideo())
				.setImageEngine(GlideImageEngine.INSTANCE)
				.setSelectionMode(SelectModeConfig.SINGLE)
				.setMaxSelectNum(1)
				.setMaxVideoSelectNum(1)
				.isPreviewVideo(true)
				.setSelectedData(asMedia(selected))
				.forResult(requestCode);
	}

	/** Plays a local path or URL with the system's video player. */
	public static void playVideo(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// A plain path goes out as a content Uri: another app may not be handed a file Uri.
		Uri uri = path.startsWith("http") || path.startsWith("content:") || path.startsWith("file:")
				? Uri.parse(path) : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Full-screen preview of media, starting at position, without selection controls. */
	public static void previewExternal(Activity activity, int position, List<LocalMedia> media) {
		if (activity == null || media == null || media.isEmpty()) {
			return;
		}
		PictureSelector.create(activity)
				.openPreview()
				.setImageEngine(GlideImageEngine.INSTANCE)
				.startActivityPreview(position, false, new ArrayList<>(media));
	}

	@SuppressWarnings("unchecked")
	private static List<LocalMedia> asMedia(List selected) {
		List<LocalMedia> list = new ArrayList<>();
		if (selected != null) {
			for (Object item : selected) {
				if (item instanceof LocalMedia && !TextUtils.isEmpty(((LocalMedia) item).getPath())) {
					list.add((LocalMedia) item);
				}
			}
		}
		return list;
	}
}
