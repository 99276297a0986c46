// Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, native library and
// a cloud service, not reachable here): the recognizer reads the pushed PCM stream and splits it
// into utterances by loudness; with no recognition service each utterance ends as NoMatch with
// empty text and raises no text event, so callers see no text.
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionEventArgs {
    private final SpeechRecognitionResult result;

    SpeechRecognitionEventArgs(SpeechRecognitionResult result) { this.result = result; }

    public SpeechRecognitionResult getResult() { return result; }

    @Override
    public String toString() { return "SpeechRecognitionEventArgs " + result; }
}
