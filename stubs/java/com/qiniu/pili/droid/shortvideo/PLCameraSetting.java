/* Stand-in for the Qiniu PLDroid short-video SDK (com.qiniu.pili.droid.shortvideo): not served and
 * native. Only the members the app calls, written from its callers. */
package com.qiniu.pili.droid.shortvideo;

import android.hardware.Camera;

/** Camera choice and preview size. */
public class PLCameraSetting {
	public enum CAMERA_FACING_ID { CAMERA_FACING_BACK, CAMERA_FACING_FRONT, CAMERA_FACING_3RD }

	public enum CAMERA_PREVIEW_SIZE_RATIO { RATIO_4_3, RATIO_16_9 }

	public enum CAMERA_PREVIEW_SIZE_LEVEL { PREVIEW_SIZE_LEVEL_480P, PREVIEW_SIZE_LEVEL_720P, PREVIEW_SIZE_LEVEL_1200P }

	private CAMERA_FACING_ID cameraId = CAMERA_FACING_ID.CAMERA_FACING_BACK;
	private CAMERA_PREVIEW_SIZE_RATIO ratio = CAMERA_PREVIEW_SIZE_RATIO.RATIO_16_9;
	private CAMERA_PREVIEW_SIZE_LEVEL level = CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_720P;

	/** Whether the device has a camera facing that way (the third facing is never present). */
	public static boolean hasCameraFacing(CAMERA_FACING_ID id) {
		if (id == CAMERA_FACING_ID.CAMERA_FACING_3RD) {
			return false;
		}
		int wanted = id == CAMERA_FACING_ID.CAMERA_FACING_FRONT
				? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == wanted) {
				return true;
			}
		}
		return false;
	}

	public PLCameraSetting setCameraId(CAMERA_FACING_ID id) {
		this.cameraId = id;
		return this;
	}

	public CAMERA_FACING_ID getCameraId() {
		return cameraId;
	}

	public PLCameraSetting setCameraPreviewSizeRatio(CAMERA_PREVIEW_SIZE_RATIO ratio) {
		this.ratio = ratio;
		return this;
	}

	public CAMERA_PREVIEW_SIZE_RATIO getCameraPreviewSizeRatio() {
		return ratio;
	}

	public PLCameraSetting setCameraPreviewSizeLevel(CAMERA_PREVIEW_SIZE_LEVEL level) {
		this.level = level;
		return this;
	}

	public CAMERA_PREVIEW_SIZE_LEVEL getCameraPreviewSizeLevel() {
		return level;
	}
}
