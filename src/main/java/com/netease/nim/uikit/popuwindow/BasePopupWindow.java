package com.netease.nim.uikit.popuwindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A full-screen, focusable popup on a dimmed background that closes on outside touches. */
public class BasePopupWindow extends PopupWindow {
    public BasePopupWindow() {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
    }
}
