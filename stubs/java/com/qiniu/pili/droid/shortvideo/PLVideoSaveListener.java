/* Stand-in for the Qiniu PLDroid short-video SDK (com.qiniu.pili.droid.shortvideo): not served and
 * native. Only the members the app calls, written from its callers. */
package com.qiniu.pili.droid.shortvideo;

/** Result of merging the sections into one file. */
public interface PLVideoSaveListener {
	void onSaveVideoSuccess(String path);

	void onSaveVideoFailed(int errorCode);

	void onSaveVideoCanceled();

	void onProgressUpdate(float percent);
}
