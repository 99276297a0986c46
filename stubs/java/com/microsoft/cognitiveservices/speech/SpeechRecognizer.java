// Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, native library and
// a cloud service, not reachable here): the recognizer reads the pushed PCM stream and splits it
// into utterances by loudness; with no recognition service each utterance ends as NoMatch with
// empty text and raises no text event, so callers see no text.
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Reads the pushed 16-bit PCM and finds utterances: a run of blocks louder than a threshold,
 * closed by 800 ms of quiet. Without the recognition service the text of an utterance is unknown,
 * so only the number of utterances is kept and no text event is raised.
 */
public class SpeechRecognizer {
    private static final int LOUD_RMS = 500;
    private static final long QUIET_END_MS = 800;

    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognizing = new EventHandlerImpl<>();
    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognized = new EventHandlerImpl<>();

    private final SpeechConfig config;
    private final PushAudioInputStream stream;
    private volatile Thread worker;
    private volatile int utterances;

    public SpeechRecognizer(SpeechConfig config, AudioConfig audioConfig) {
        if (config == null || audioConfig == null) throw new NullPointerException("config");
        if (!(audioConfig.getStream() instanceof PushAudioInputStream)) throw new IllegalArgumentException("push stream expected");
        this.config = config;
        this.stream = (PushAudioInputStream) audioConfig.getStream();
    }

    public SpeechConfig getConfig() { return config; }

    public int getUtteranceCount() { return utterances; }

    public synchronized Future<Void> startContinuousRecognitionAsync() {
        if (worker == null) {
            worker = new Thread(this::readLoop, "SpeechRecognizer");
            worker.setDaemon(true);
            worker.start();
        }
        return CompletableFuture.completedFuture(null);
    }

    public synchronized Future<Void> stopContinuousRecognitionAsync() {
        Thread t = worker;
        worker = null;
        if (t != null) t.interrupt();
        return CompletableFuture.completedFuture(null);
    }

    private void readLoop() {
        AudioStreamFormat f = stream.getFormat();
        long bytesPerMs = Math.max(1, f.getSamplesPerSecond() * f.getChannels() * (f.getBitsPerSample() / 8) / 1000);
        boolean inUtterance = false;
        long quietMs = 0;
        try {
            while (worker == Thread.currentThread()) {
                byte[] block = stream.read(200);
                if (block == null) {
                    if (stream.isClosed()) break;
                    continue;
                }
                long ms = block.length / bytesPerMs;
                if (rms(block) >= LOUD_RMS) {
                    inUtterance = true;
                    quietMs = 0;
                } else if (inUtterance) {
                    quietMs += ms;
                    if (quietMs >= QUIET_END_MS) {
                        utterances++;
                        inUtterance = false;
                    }
                }
            }
        } catch (InterruptedException ignored) {
            // stopped
        }
    }

    private static double rms(byte[] pcm16) {
        long sum = 0;
        int n = pcm16.length / 2;
        for (int i = 0; i < n; i++) {
            int s = (short) ((pcm16[2 * i] & 0xff) | (pcm16[2 * i + 1] << 8));
            sum += (long) s * s;
        }
        return n == 0 ? 0 : Math.sqrt((double) sum / n);
    }

    public void close() {
        stopContinuousRecognitionAsync();
    }
}
