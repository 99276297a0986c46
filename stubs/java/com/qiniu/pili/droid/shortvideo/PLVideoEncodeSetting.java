/* Stand-in for the Qiniu PLDroid short-video SDK (com.qiniu.pili.droid.shortvideo): not served and
 * native. Only the members the app calls, written from its callers. */
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

/** Video encoder settings. */
public class PLVideoEncodeSetting {
	public enum VIDEO_ENCODING_SIZE_LEVEL { VIDEO_ENCODING_SIZE_LEVEL_480P_1, VIDEO_ENCODING_SIZE_LEVEL_480P_3, VIDEO_ENCODING_SIZE_LEVEL_720P_1 }

	public enum BitrateMode { QUALITY_PRIORITY, BITRATE_PRIORITY }

	private VIDEO_ENCODING_SIZE_LEVEL sizeLevel = VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_1;
	private int bitrate = 1000 * 1000;
	private int fps = 30;
	private int iFrameInterval = 30;
	private BitrateMode bitrateMode = BitrateMode.QUALITY_PRIORITY;
	private boolean hwCodecEnabled;

	public PLVideoEncodeSetting(Context context) {
	}

	public PLVideoEncodeSetting setEncodingSizeLevel(VIDEO_ENCODING_SIZE_LEVEL level) {
		this.sizeLevel = level;
		return this;
	}

	public VIDEO_ENCODING_SIZE_LEVEL getEncodingSizeLevel() {
		return sizeLevel;
	}

	public PLVideoEncodeSetting setEncodingBitrate(int bitrate) {
		this.bitrate = bitrate;
		return this;
	}

	public int getEncodingBitrate() {
		return bitrate;
	}

	public PLVideoEncodeSetting setEncodingFps(int fps) {
		this.fps = fps;
		return this;
	}

	public int getEncodingFps() {
		return fps;
	}

	public PLVideoEncodeSetting setIFrameInterval(int interval) {
		this.iFrameInterval = interval;
		return this;
	}

	public int getIFrameInterval() {
		return iFrameInterval;
	}

	public PLVideoEncodeSetting setEncodingBitrateMode(BitrateMode mode) {
		this.bitrateMode = mode;
		return this;
	}

	public BitrateMode getEncodingBitrateMode() {
		return bitrateMode;
	}

	public PLVideoEncodeSetting setHWCodecEnabled(boolean enabled) {
		this.hwCodecEnabled = enabled;
		return this;
	}

	public boolean isHWCodecEnabled() {
		return hwCodecEnabled;
	}
}
