/*
 * Bridges the camera channel to the engine's custom video source hooks. onInitialize stores the
 * engine's frame consumer, onStart subscribes this object to channel 0, and each pushed frame is
 * forwarded as a texture or as NV21 bytes. onStop unsubscribes, and onDispose also drops the
 * engine consumer, so frames arriving during teardown are ignored.
 */
package io.agora.framework;

import io.agora.capture.video.camera.VideoCaptureFrame;
import io.agora.capture.video.camera.VideoModule;
import io.agora.framework.modules.channels.VideoChannel;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

/**
 * The RTC engine's video source: takes the camera channel's frames and hands them to the engine
 * while the engine has it started.
 */
public class RtcVideoConsumer implements IVideoSource, VideoChannel.FrameConsumer {
    private final VideoModule videoModule;
    /**
     * Written by lifecycle calls and read on the frame path; volatile makes those writes visible
     * to the thread that pushes frames.
     */
    private volatile IVideoFrameConsumer rtcConsumer;
    private volatile boolean started;

    public RtcVideoConsumer() {
        this(VideoModule.instance());
    }

    public RtcVideoConsumer(VideoModule videoModule) {
        this.videoModule = videoModule;
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        rtcConsumer = consumer;
        return true;
    }

    @Override
    public boolean onStart() {
        // Set before connecting so the first frame delivered is not thrown away by the started
        // check.
        started = true;
        videoModule.getVideoChannel(VideoModule.CHANNEL_ID_CAMERA).connectConsumer(this);
        return true;
    }

    @Override
    public void onStop() {
        started = false;
        videoModule.getVideoChannel(VideoModule.CHANNEL_ID_CAMERA).disconnectConsumer(this);
    }

    @Override
    public void onDispose() {
        // Reuses onStop to unsubscribe from the channel before the consumer is cleared.
        onStop();
        rtcConsumer = null;
    }

    @Override
    public int getBufferType() {
        return MediaIO.BufferType.TEXTURE.intValue();
    }

    @Override
    public void onConsumeFrame(VideoCaptureFrame frame, VideoChannel.ChannelContext context) {
        // Reads the field once, so an onDispose that runs at the same time cannot null it between
        // the check and the call.
        IVideoFrameConsumer consumer = rtcConsumer;
        if (!started || consumer == null) return;
        // When a frame has both a texture and bytes, the texture path wins. The byte path always
        // labels image as NV21.
        if (frame.textureId != 0) {
            consumer.consumeTextureFrame(frame.textureId, frame.format.getTexFormat(), frame.format.getWidth(),
                    frame.format.getHeight(), frame.rotation, frame.timestamp, frame.textureTransform);
        } else if (frame.image != null) {
            consumer.consumeByteArrayFrame(frame.image, MediaIO.PixelFormat.NV21.intValue(), frame.format.getWidth(),
                    frame.format.getHeight(), frame.rotation, frame.timestamp);
        }
    }
}
