/* Stand-in for the Qiniu PLDroid short-video SDK (com.qiniu.pili.droid.shortvideo): not served and
 * native. Only the members the app calls, written from its callers. */
package com.qiniu.pili.droid.shortvideo;

/** Microphone capture settings (AudioFormat channel mask). */
public class PLMicrophoneSetting {
	private int channelConfig = 16;

	public PLMicrophoneSetting setChannelConfig(int channelConfig) {
		this.channelConfig = channelConfig;
		return this;
	}

	public int getChannelConfig() {
		return channelConfig;
	}
}
