/* Stand-in for the Qiniu PLDroid short-video SDK (com.qiniu.pili.droid.shortvideo): not served and
 * native. Only the members the app calls, written from its callers. */
package com.qiniu.pili.droid.shortvideo;

/** Built-in beauty levels, each 0..1. */
public class PLFaceBeautySetting {
	private final float beautyLevel;
	private final float whiten;
	private final float redden;

	public PLFaceBeautySetting(float beautyLevel, float whiten, float redden) {
		this.beautyLevel = beautyLevel;
		this.whiten = whiten;
		this.redden = redden;
	}

	public float getBeautyLevel() {
		return beautyLevel;
	}

	public float getWhiten() {
		return whiten;
	}

	public float getRedden() {
		return redden;
	}
}
