/*
 * Creates a framebuffer of fixed size whose colour target is a new RGBA texture. It records in
 * isValid whether GL reports the framebuffer complete. bind() sends later drawing into it,
 * getTextureId() lets the result be sampled, and release() deletes both GL objects. Every call
 * needs a current GL context on the calling thread.
 */
package ta;

import android.opengl.GLES20;

/** A GL frame buffer with one RGBA 2D texture as its colour target. */
public class FrameBufferObject {
    private final int width;
    private final int height;
    private int frameBufferId;
    private int textureId;
    private boolean valid;

    public FrameBufferObject(int width, int height) {
        this.width = width;
        this.height = height;
        // One scratch array serves both glGen calls; each id is copied out before the second call
        // overwrites it.
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Null pixel data only allocates the storage; the texture's contents stay undefined until
        // something is drawn into it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // In OpenGL ES 2.0 a texture whose size is not a power of two is complete only with
        // clamp-to-edge wrapping and no mipmap filtering, which these settings meet.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        // The status must be read while this framebuffer is still bound, that is, before the
        // unbind below.
        valid = textureId != 0 && frameBufferId != 0
                && GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE;
        // This binds the default framebuffer and texture 0; any binding active before the
        // constructor ran is not restored.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public boolean isValid() {
        return valid;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTextureId() {
        return textureId;
    }

    /** Makes this buffer the draw target, covering its whole size. */
    public void bind() {
        // Setting the viewport here matters because GL keeps the previous viewport, for example
        // the screen's size, which would crop or scale drawing into this buffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glViewport(0, 0, width, height);
    }

    public void release() {
        // A second call does nothing, because the ids are zeroed below. After release, bind()
        // binds framebuffer 0, the default one.
        if (frameBufferId != 0) GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
        if (textureId != 0) GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        frameBufferId = 0;
        textureId = 0;
        valid = false;
    }
}
