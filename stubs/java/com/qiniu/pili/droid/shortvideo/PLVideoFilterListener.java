/* Stand-in for the Qiniu PLDroid short-video SDK (com.qiniu.pili.droid.shortvideo): not served and
 * native. Only the members the app calls, written from its callers. */
package com.qiniu.pili.droid.shortvideo;

/** GL hooks of the preview: onDrawFrame may return another texture to record. */
public interface PLVideoFilterListener {
	void onSurfaceCreated();

	void onSurfaceChanged(int width, int height);

	int onDrawFrame(int texId, int texWidth, int texHeight, long timestampNs, float[] transformMatrix);

	void onSurfaceDestroy();
}
