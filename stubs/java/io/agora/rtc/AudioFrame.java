// Stand-in for the Agora RTC SDK (io.agora.rtc, native media engine, not on the JVM): an in-process
// engine without media. Joining or leaving a channel reaches the event handlers on the main
// thread; local and remote views are plain Android views.
package io.agora.rtc;

import java.nio.ByteBuffer;

/** One block of PCM audio handed to an IAudioFrameObserver. */
public class AudioFrame {
    public int type;
    public int numOfSamples;
    public int bytesPerSample;
    public int channels;
    public int samplesPerSec;
    public ByteBuffer samples;
    public long renderTimeMs;
    public int avsync_type;

    public AudioFrame(int type, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec,
                      ByteBuffer samples, long renderTimeMs, int avsyncType) {
        this.type = type;
        this.numOfSamples = numOfSamples;
        this.bytesPerSample = bytesPerSample;
        this.channels = channels;
        this.samplesPerSec = samplesPerSec;
        this.samples = samples;
        this.renderTimeMs = renderTimeMs;
        this.avsync_type = avsyncType;
    }
}
