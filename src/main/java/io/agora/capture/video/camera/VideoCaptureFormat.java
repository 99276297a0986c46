/*
 * Describes one capture mode. Width, height and frame rate are fixed when it is built, and the
 * texture format can still be changed. RtcVideoConsumer sends width and height with every frame,
 * and the texture format only with texture frames.
 */
package io.agora.capture.video.camera;

/** Size, frame rate and texture kind of captured frames. */
public class VideoCaptureFormat {
    private final int width;
    private final int height;
    private final int frameRate;
    /**
     * Unlike the other fields this one is not final. Frames hold this object by reference, so a
     * change through setTexFormat is seen by every frame that shares it.
     */
    private int texFormat;

    public VideoCaptureFormat(int width, int height, int frameRate, int texFormat) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.texFormat = texFormat;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getTexFormat() {
        return texFormat;
    }

    public void setTexFormat(int texFormat) {
        this.texFormat = texFormat;
    }

    @Override
    public String toString() {
        // Example: 1280, 720, 30 and texture format 11 give "1280x720@30 tex 11".
        return width + "x" + height + "@" + frameRate + " tex " + texFormat;
    }
}
