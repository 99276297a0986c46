package com.lanlarex.qy.common.helper.picture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.business.session.helper.SendImageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Turns an activity result that carries pictures into files for the callback: PictureSelector
 * results give one file per picked item; a plain image Uri (camera or another app) is copied into
 * the cache dir first. Cancelled results and results without an image give nothing.
 */
public class PictureResultHelper {
	private final boolean original;
	private final SendImageHelper.Callback callback;

	public PictureResultHelper(boolean original, SendImageHelper.Callback callback) {
		this.original = original;
		this.callback = callback;
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		List<LocalMedia> media = PictureSelector.obtainSelectorList(data);
		if (media != null && !media.isEmpty()) {
			for (LocalMedia item : media) {
				String path = item.getAvailablePath();
				if (!TextUtils.isEmpty(path)) {
					File file = path.startsWith("content:") ? copyToCache(activity, Uri.parse(path)) : new File(path);
					if (file != null) {
						callback.sendImage(file, original);
					}
				}
			}
			return;
		}
		Uri uri = data.getData();
		if (uri != null) {
			File file = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : copyToCache(activity, uri);
			if (file != null) {
				callback.sendImage(file, original);
			}
		}
	}

	private static File copyToCache(Activity activity, Uri uri) {
		File out = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
		try (InputStream in = activity.getContentResolver().openInputStream(uri);
			 OutputStream os = new FileOutputStream(out)) {
			if (in == null) {
				return null;
			}
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				os.write(buffer, 0, n);
			}
			return out;
		} catch (IOException e) {
			return null;
		}
	}
}
