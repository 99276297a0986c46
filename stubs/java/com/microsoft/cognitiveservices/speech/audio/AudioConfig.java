// Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, native library and
// a cloud service, not reachable here): the recognizer reads the pushed PCM stream and splits it
// into utterances by loudness; with no recognition service each utterance ends as NoMatch with
// empty text and raises no text event, so callers see no text.
package com.microsoft.cognitiveservices.speech.audio;

public class AudioConfig {
    private final AudioInputStream stream;

    private AudioConfig(AudioInputStream stream) { this.stream = stream; }

    public static AudioConfig fromStreamInput(AudioInputStream stream) {
        if (stream == null) throw new NullPointerException("stream");
        return new AudioConfig(stream);
    }

    public AudioInputStream getStream() { return stream; }

    /** Holds no native resource here: nothing to free. */
    public void close() {}
}
