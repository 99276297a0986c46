// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served): a decoded animation, holding the
// movie parameters read from the SVGA file (view box, fps, frame count) and its raw bytes.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final float width;
    private final float height;
    private final int fps;
    private final int frames;
    private byte[] data;

    public SVGAVideoEntity(float width, float height, int fps, int frames, byte[] data) {
        this.width = width;
        this.height = height;
        this.fps = fps <= 0 ? 20 : fps;
        this.frames = Math.max(frames, 1);
        this.data = data;
    }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    public int getFPS() { return fps; }

    public int getFrames() { return frames; }

    /** Releases the decoded data; the entity keeps only its parameters. */
    public void clear() { data = null; }
}
