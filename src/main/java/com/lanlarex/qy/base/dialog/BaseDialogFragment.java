/*
 * Subclasses supply a layout id and may override initView and initData. The fragment inflates that
 * layout with no title bar and calls the two hooks in that order once the view exists. It applies
 * the stored size and gravity to the dialog window each time it starts.
 */
package com.lanlarex.qy.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment showing getLayoutId(), sized and placed by the constructor (width and height
 * in pixels or ViewGroup.LayoutParams.MATCH_PARENT (-1) / WRAP_CONTENT (-2), Gravity value).
 * initView then initData run once the view exists.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    private final int width;
    private final int height;
    private final int gravity;

    public BaseDialogFragment(int width, int height, int gravity) {
        this.width = width;
        this.height = height;
        this.gravity = gravity;
    }

    public abstract int getLayoutId();

    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    public void initData(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog gets its content, so it is done
        // here, before the inflated view is handed back, and not in onStart.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        initData(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists and holds its content by now, so the stored values take effect here.
        // For example, width -1 (MATCH_PARENT) with height -2 (WRAP_CONTENT) and Gravity.BOTTOM
        // gives a full-width sheet at the bottom that is sized to its content.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setLayout(width, height);
            window.setGravity(gravity);
        }
    }
}
