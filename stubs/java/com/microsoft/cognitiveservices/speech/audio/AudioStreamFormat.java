// Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, native library and
// a cloud service, not reachable here): the recognizer reads the pushed PCM stream and splits it
// into utterances by loudness; with no recognition service each utterance ends as NoMatch with
// empty text and raises no text event, so callers see no text.
package com.microsoft.cognitiveservices.speech.audio;

public class AudioStreamFormat {
    final long samplesPerSecond;
    final short bitsPerSample;
    final short channels;

    private AudioStreamFormat(long samplesPerSecond, short bitsPerSample, short channels) {
        this.samplesPerSecond = samplesPerSecond;
        this.bitsPerSample = bitsPerSample;
        this.channels = channels;
    }

    public static AudioStreamFormat getDefaultInputFormat() {
        return new AudioStreamFormat(16000, (short) 16, (short) 1);
    }

    public static AudioStreamFormat getWaveFormatPCM(long samplesPerSecond, short bitsPerSample, short channels) {
        return new AudioStreamFormat(samplesPerSecond, bitsPerSample, channels);
    }

    public long getSamplesPerSecond() { return samplesPerSecond; }

    public short getBitsPerSample() { return bitsPerSample; }

    public short getChannels() { return channels; }
}
