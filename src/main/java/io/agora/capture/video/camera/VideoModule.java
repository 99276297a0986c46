/*
 * Keeps one VideoChannel per id in a single process-wide instance and creates each channel lazily
 * the first time it is looked up.
 */
package io.agora.capture.video.camera;

import io.agora.framework.modules.channels.VideoChannel;

import java.util.HashMap;
import java.util.Map;

/** The process-wide set of video channels; channel 0 carries the camera. */
public class VideoModule {
    public static final int CHANNEL_ID_CAMERA = 0;

    private static final VideoModule INSTANCE = new VideoModule();
    private final Map<Integer, VideoChannel> channels = new HashMap<>();

    public static VideoModule instance() {
        return INSTANCE;
    }

    public synchronized VideoChannel getVideoChannel(int id) {
        VideoChannel channel = channels.get(id);
        if (channel == null) {
            // Id 0 gets a CameraVideoChannel and any other id a plain VideoChannel. The new
            // channel is stored, so later lookups under the same lock return that same object.
            channel = id == CHANNEL_ID_CAMERA ? new CameraVideoChannel(id) : new VideoChannel(id);
            channels.put(id, channel);
        }
        return channel;
    }
}
