package com.lanlarex.qy.utils;

/** Window styles for app.util.DialogStyler.applyStyle. */
public final class DialogStyle {
    /** Centered, 80 % of the screen width. */
    public static final int STYLE_NORMAL_DIALOG = 0;
    /** At the bottom, full width. */
    public static final int STYLE_BOTTOM_DIALOG = 1;

    private DialogStyle() {
    }
}
