package util;

/** Where the call's floating window sits: its x offset from the left of the screen, in pixels. */
public final class ScreenUtils {
    public static float floatWindowX = 0f;

    private ScreenUtils() {
    }
}
