// Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, native library and
// a cloud service, not reachable here): the recognizer reads the pushed PCM stream and splits it
// into utterances by loudness; with no recognition service each utterance ends as NoMatch with
// empty text and raises no text event, so callers see no text.
package com.microsoft.cognitiveservices.speech;

public class SpeechConfig {
    private final String subscriptionKey;
    private final String region;
    private String speechRecognitionLanguage = "en-US";

    private SpeechConfig(String subscriptionKey, String region) {
        this.subscriptionKey = subscriptionKey;
        this.region = region;
    }

    public static SpeechConfig fromSubscription(String subscriptionKey, String region) {
        if (subscriptionKey == null || subscriptionKey.isEmpty()) throw new IllegalArgumentException("subscriptionKey");
        if (region == null || region.isEmpty()) throw new IllegalArgumentException("region");
        return new SpeechConfig(subscriptionKey, region);
    }

    public String getSpeechRecognitionLanguage() { return speechRecognitionLanguage; }

    public void setSpeechRecognitionLanguage(String language) { speechRecognitionLanguage = language; }

    public String getRegion() { return region; }

    /** Holds no native resource here: nothing to free. */
    public void close() {}
}
