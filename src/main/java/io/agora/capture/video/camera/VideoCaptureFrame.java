/*
 * A mutable frame record, passed by reference from a channel's source through the optional
 * preprocessor to each consumer. RtcVideoConsumer uses the texture when textureId is non-zero, and
 * the NV21 bytes in image otherwise.
 */
package io.agora.capture.video.camera;

/** One captured camera frame: its texture, texture transform and, when read back, its bytes. */
public class VideoCaptureFrame {
    public VideoCaptureFormat format;
    /**
     * 0 means there is no texture, and RtcVideoConsumer falls back to image.
     */
    public int textureId;
    public float[] textureTransform;
    /**
     * Null when the frame was not read back. If textureId is also 0, RtcVideoConsumer drops the
     * frame.
     */
    public byte[] image;
    public int rotation;
    public long timestamp;
    public boolean mirrored;

    public VideoCaptureFrame(VideoCaptureFormat format, int textureId, float[] textureTransform,
                             byte[] image, int rotation, long timestamp, boolean mirrored) {
        this.format = format;
        this.textureId = textureId;
        this.textureTransform = textureTransform;
        this.image = image;
        this.rotation = rotation;
        this.timestamp = timestamp;
        this.mirrored = mirrored;
    }
}
