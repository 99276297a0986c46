/* Stand-in for the Qiniu PLDroid short-video SDK (com.qiniu.pili.droid.shortvideo): not served and
 * native. Only the members the app calls, written from its callers. */
package com.qiniu.pili.droid.shortvideo;

/** Audio encoder settings: hardware codec on/off and channel count. */
public class PLAudioEncodeSetting {
	private boolean hwCodecEnabled;
	private int channels = 1;

	public PLAudioEncodeSetting setHWCodecEnabled(boolean enabled) {
		this.hwCodecEnabled = enabled;
		return this;
	}

	public boolean isHWCodecEnabled() {
		return hwCodecEnabled;
	}

	public PLAudioEncodeSetting setChannels(int channels) {
		this.channels = channels;
		return this;
	}

	public int getChannels() {
		return channels;
	}
}
