// Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, native library and
// a cloud service, not reachable here): the recognizer reads the pushed PCM stream and splits it
// into utterances by loudness; with no recognition service each utterance ends as NoMatch with
// empty text and raises no text event, so callers see no text.
package com.microsoft.cognitiveservices.speech.audio;

public abstract class AudioInputStream {
    public static PushAudioInputStream createPushStream() {
        return new PushAudioInputStream(AudioStreamFormat.getDefaultInputFormat());
    }

    public static PushAudioInputStream createPushStream(AudioStreamFormat format) {
        return new PushAudioInputStream(format);
    }

    public abstract AudioStreamFormat getFormat();
}
