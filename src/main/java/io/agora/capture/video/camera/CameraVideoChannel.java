package io.agora.capture.video.camera;

import io.agora.framework.modules.channels.VideoChannel;

/**
 * The video channel that carries the camera (VideoModule channel 0): the camera capture pushes
 * its frames here, and the previews and the RTC video source consume them.
 */
public class CameraVideoChannel extends VideoChannel {
    public CameraVideoChannel(int id) {
        super(id);
    }
}
