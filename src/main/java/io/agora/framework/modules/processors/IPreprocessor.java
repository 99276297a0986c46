package io.agora.framework.modules.processors;

import io.agora.capture.video.camera.VideoCaptureFrame;
import io.agora.framework.modules.channels.VideoChannel;

/** A step that may change each captured frame before the channel hands it on. */
public interface IPreprocessor {
    VideoCaptureFrame onPreProcessFrame(VideoCaptureFrame outFrame, VideoChannel.ChannelContext context);

    void initPreprocessor();

    void enablePreProcess(boolean enabled);

    void releasePreprocessor(VideoChannel.ChannelContext context);

    void startPreprocessor();

    void stopPreprocessor();

    void setCheekValue(float value);

    void setWhitenValue(float value);

    void setEyeValue(float value);

    void setBlurValue(float value);
}
