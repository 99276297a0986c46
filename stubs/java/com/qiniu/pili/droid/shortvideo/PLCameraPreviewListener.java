/* Stand-in for the Qiniu PLDroid short-video SDK (com.qiniu.pili.droid.shortvideo): not served and
 * native. Only the members the app calls, written from its callers. */
package com.qiniu.pili.droid.shortvideo;

/** Receives each camera preview frame; returning true means the frame was changed in place. */
public interface PLCameraPreviewListener {
	boolean onPreviewFrame(byte[] data, int width, int height, int rotatedDegrees, int fmt, long tsInNanoTime);
}
