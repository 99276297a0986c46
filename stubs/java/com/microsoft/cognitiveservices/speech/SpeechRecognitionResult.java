// Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, native library and
// a cloud service, not reachable here): the recognizer reads the pushed PCM stream and splits it
// into utterances by loudness; with no recognition service each utterance ends as NoMatch with
// empty text and raises no text event, so callers see no text.
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionResult {
    private final ResultReason reason;
    private final String text;
    private final long durationTicks;

    SpeechRecognitionResult(ResultReason reason, String text, long durationTicks) {
        this.reason = reason;
        this.text = text;
        this.durationTicks = durationTicks;
    }

    public ResultReason getReason() { return reason; }

    public String getText() { return text; }

    public java.math.BigInteger getDuration() { return java.math.BigInteger.valueOf(durationTicks); }

    @Override
    public String toString() { return "ResultReason:" + reason + " Recognized text:<" + text + ">"; }
}
