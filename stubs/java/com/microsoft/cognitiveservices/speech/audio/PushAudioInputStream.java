// Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, native library and
// a cloud service, not reachable here): the recognizer reads the pushed PCM stream and splits it
// into utterances by loudness; with no recognition service each utterance ends as NoMatch with
// empty text and raises no text event, so callers see no text.
package com.microsoft.cognitiveservices.speech.audio;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Audio written by the app, read by the recognizer; close() marks the end of the stream. */
public class PushAudioInputStream extends AudioInputStream {
    private static final byte[] END = new byte[0];
    private final AudioStreamFormat format;
    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private volatile boolean closed;

    PushAudioInputStream(AudioStreamFormat format) {
        this.format = format;
    }

    @Override
    public AudioStreamFormat getFormat() { return format; }

    public void write(byte[] data) {
        if (closed || data == null || data.length == 0) return;
        queue.offer(data.clone());
    }

    public void close() {
        if (!closed) {
            closed = true;
            queue.offer(END);
        }
    }

    /** Next block, or null at the end of the stream or after the wait. */
    public byte[] read(long waitMillis) throws InterruptedException {
        byte[] b = queue.poll(waitMillis, TimeUnit.MILLISECONDS);
        return b == END ? null : b;
    }

    public boolean isClosed() { return closed && queue.isEmpty(); }
}
