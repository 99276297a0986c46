package live.vicq.beauty;

import com.tencent.effect.beautykit.TEBeautyKit;

import dd.AppContext;

/** Owns the one beauty kit of the process and makes renderers that use it. */
public class BeautyManager {
    private static final BeautyManager INSTANCE = new BeautyManager();
    private TEBeautyKit beautyKit;

    public static BeautyManager getInstance() {
        return INSTANCE;
    }

    /** The kit, made on first use; null while the app context is not set yet. */
    public synchronized TEBeautyKit getBeautyKit() {
        if (beautyKit == null && AppContext.get() != null) {
            beautyKit = new TEBeautyKit(AppContext.get());
        }
        return beautyKit;
    }

    public IBeautyRenderer createRenderer() {
        return new IBeautyRenderer(getBeautyKit());
    }
}
