/*
 * Draws a texture across the whole current viewport. The constructor compiles and links one
 * program, choosing a sampler2D shader for GL_TEXTURE_2D and an external-image shader for any
 * other target. draw then binds the texture to unit 0 and loads the caller's 4x4 texture matrix.
 * It draws a four-vertex triangle strip that covers clip space from -1 to 1. The constructor and
 * draw both need a current GL context.
 */
package ta;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Draws a texture of the given target over the whole viewport, applying a texture transform. */
public class OesRectShape {
    /**
     * aTexCoord receives two components, so GL fills in z = 0 and w = 1. The matrix acts on (s, t,
     * 0, 1) and only the resulting xy is passed on, which lets it flip or crop the sampled area.
     */
    private static final String VERTEX = "attribute vec4 aPosition;\nattribute vec4 aTexCoord;\n"
            + "uniform mat4 uTexMatrix;\nvarying vec2 vTexCoord;\n"
            + "void main() {\n  gl_Position = aPosition;\n  vTexCoord = (uTexMatrix * aTexCoord).xy;\n}\n";
    /**
     * External image textures need this extension directive and a samplerExternalOES; a plain
     * sampler2D cannot read them.
     */
    private static final String FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nvarying vec2 vTexCoord;\nuniform samplerExternalOES sTexture;\n"
            + "void main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n}\n";
    private static final String FRAGMENT_2D = "precision mediump float;\nvarying vec2 vTexCoord;\n"
            + "uniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n}\n";
    /**
     * The vertices go bottom-left, bottom-right, top-left, top-right, which as a triangle strip
     * forms two triangles filling the viewport.
     */
    private static final float[] POSITIONS = {-1, -1, 1, -1, -1, 1, 1, 1};
    /**
     * Each texture coordinate pairs with the position at the same index, so with an identity
     * matrix the viewport's bottom-left samples (0, 0) and the image is not flipped.
     */
    private static final float[] TEX_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};

    private final int target;
    private final int program;
    private final FloatBuffer positions = buffer(POSITIONS);
    private final FloatBuffer texCoords = buffer(TEX_COORDS);

    public OesRectShape(int textureTarget) {
        this.target = textureTarget;
        // Any target other than GL_TEXTURE_2D gets the external-image shader.
        this.program = link(VERTEX, textureTarget == GLES20.GL_TEXTURE_2D ? FRAGMENT_2D : FRAGMENT_OES);
    }

    public void draw(int textureId, float[] textureTransform) {
        GLES20.glUseProgram(program);
        // The attribute and uniform locations are looked up again on every draw rather than
        // stored.
        int aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        int aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, textureTransform, 0);
        // Unit 0 matches the value 0 given to the sTexture uniform below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glEnableVertexAttribArray(aPosition);
        // A stride of 8 bytes means two 4-byte floats per vertex, packed tightly.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 8, positions);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
        // Unbinding leaves this program in use, with no texture bound on unit 0 for this target.
        GLES20.glBindTexture(target, 0);
    }

    private static FloatBuffer buffer(float[] values) {
        // GL reads vertex data from client memory, so the buffer must be direct and in native byte
        // order. It takes 4 bytes per float, and its position is reset to 0 so reading starts at
        // the first value.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    private static int link(String vertex, String fragment) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertex));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
