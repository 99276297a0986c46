package live.vicq.beauty;

import com.tencent.effect.beautykit.TEBeautyKit;

/**
 * Renders the beauty effects of the kit onto a texture while started. A renderer that is stopped
 * or released returns the input texture unchanged.
 */
public class IBeautyRenderer {
    private final TEBeautyKit kit;
    private boolean started;
    private boolean released;
    private boolean frontCamera = true;

    IBeautyRenderer(TEBeautyKit kit) {
        this.kit = kit;
    }

    public synchronized void start() {
        if (!released) started = true;
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized void release() {
        started = false;
        released = true;
    }

    public synchronized void changeCamera(boolean front) {
        frontCamera = front;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * textureType is the GL target of textureId; the output size is outWidth x outHeight;
     * nv21 is the frame's bytes when the caller has them.
     */
    public synchronized int render(int textureId, int textureType, int width, int height, int outWidth, int outHeight,
                                   int rotation, byte[] nv21) {
        if (!started || kit == null) return textureId;
        return kit.process(textureId, outWidth, outHeight);
    }
}
