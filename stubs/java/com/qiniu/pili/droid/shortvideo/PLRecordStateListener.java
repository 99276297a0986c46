/* Stand-in for the Qiniu PLDroid short-video SDK (com.qiniu.pili.droid.shortvideo): not served and
 * native. Only the members the app calls, written from its callers. */
package com.qiniu.pili.droid.shortvideo;

/** Recorder state: ready, sections added or removed (durations in ms), completion and errors. */
public interface PLRecordStateListener {
	void onReady();

	void onError(int code);

	void onDurationTooShort();

	void onRecordStarted();

	void onSectionRecording(long sectionDurationMs, long videoDurationMs, int sectionCount);

	void onRecordStopped();

	void onSectionIncreased(long incDuration, long totalDuration, int sectionCount);

	void onSectionDecreased(long decDuration, long totalDuration, int sectionCount);

	void onRecordCompleted();
}
