package com.valnezo.store.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.valnezo.store.overlay.StoreInputHelper;

/** The chat input the store keyboard types emojis into. */
public class DTStoreEditView extends AppCompatEditText {
    public DTStoreEditView(Context context) {
        super(context);
    }

    public DTStoreEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A tap on the input tells the activity's input helper (it may open the GIF popup or a promotion). */
    @Override
    public boolean performClick() {
        if (getContext() instanceof Activity) {
            StoreInputHelper helper = StoreInputHelper.getOrCreate((Activity) getContext());
            if (helper != null) {
                helper.onInputClick(this);
            }
        }
        return super.performClick();
    }

    /** Inserts text at the cursor (replacing a selection). */
    public void insertText(CharSequence text) {
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        if (getText() != null) {
            getText().replace(Math.min(start, end), Math.max(start, end), text);
        }
    }
}
