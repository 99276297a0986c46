/*
 * Consumers sit in a copy-on-write list, so connect and disconnect may run while pushVideoFrame
 * iterates. Each pushed frame, or the preprocessor's result, goes to every consumer in connect
 * order, and they all share the channel's single ChannelContext.
 */
package io.agora.framework.modules.channels;

import io.agora.capture.video.camera.VideoCaptureFrame;
import io.agora.framework.modules.processors.IPreprocessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries captured frames from a source to its consumers, through the preprocessor when one is
 * set and enabled.
 */
public class VideoChannel {

    /** What a channel shares with the steps of its pipeline. */
    public static class ChannelContext {
        private final int channelId;

        public ChannelContext(int channelId) {
            this.channelId = channelId;
        }

        public int getChannelId() {
            return channelId;
        }
    }

    public interface FrameConsumer {
        void onConsumeFrame(VideoCaptureFrame frame, ChannelContext context);
    }

    private final int id;
    private final ChannelContext context;
    /**
     * Iteration works on a snapshot, so a consumer removed during a push may still receive that
     * one frame.
     */
    private final List<FrameConsumer> consumers = new CopyOnWriteArrayList<>();
    private IPreprocessor preprocessor;
    /**
     * Gates pushVideoFrame on its own. A preprocessor set after enablePreprocessor is not told the
     * state, but the channel still honours it.
     */
    private boolean preprocessorEnabled;

    public VideoChannel(int id) {
        this.id = id;
        this.context = new ChannelContext(id);
    }

    public int getId() {
        return id;
    }

    public ChannelContext getChannelContext() {
        return context;
    }

    public void setPreprocessor(IPreprocessor preprocessor) {
        this.preprocessor = preprocessor;
    }

    public IPreprocessor getPreprocessor() {
        return preprocessor;
    }

    public void enablePreprocessor(boolean enabled) {
        preprocessorEnabled = enabled;
        if (preprocessor != null) preprocessor.enablePreProcess(enabled);
    }

    public void connectConsumer(FrameConsumer consumer) {
        // Duplicates are ignored, so a consumer connected twice (for example, onStart called
        // twice) still gets each frame only once.
        if (!consumers.contains(consumer)) consumers.add(consumer);
    }

    public void disconnectConsumer(FrameConsumer consumer) {
        consumers.remove(consumer);
    }

    public int getConsumerCount() {
        return consumers.size();
    }

    public void pushVideoFrame(VideoCaptureFrame frame) {
        VideoCaptureFrame out = frame;
        if (preprocessor != null && preprocessorEnabled) {
            // Consumers receive whatever the preprocessor returns, which may be the same frame
            // object or a different one.
            out = preprocessor.onPreProcessFrame(frame, context);
        }
        for (FrameConsumer c : consumers) c.onConsumeFrame(out, context);
    }
}
