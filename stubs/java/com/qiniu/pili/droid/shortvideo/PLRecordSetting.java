/* Stand-in for the Qiniu PLDroid short-video SDK (com.qiniu.pili.droid.shortvideo): not served and
 * native. Only the members the app calls, written from its callers. */
package com.qiniu.pili.droid.shortvideo;

/** Recording limits and where sections and the merged file are written. */
public class PLRecordSetting {
	private long maxRecordDuration = 10 * 1000;
	private String videoCacheDir;
	private String videoFilepath;

	public PLRecordSetting setMaxRecordDuration(long durationMs) {
		this.maxRecordDuration = durationMs;
		return this;
	}

	public long getMaxRecordDuration() {
		return maxRecordDuration;
	}

	public PLRecordSetting setVideoCacheDir(String dir) {
		this.videoCacheDir = dir;
		return this;
	}

	public String getVideoCacheDir() {
		return videoCacheDir;
	}

	public PLRecordSetting setVideoFilepath(String path) {
		this.videoFilepath = path;
		return this;
	}

	public String getVideoFilepath() {
		return videoFilepath;
	}
}
