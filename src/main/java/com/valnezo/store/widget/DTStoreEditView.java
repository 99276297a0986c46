package com.valnezo.store.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The chat input the store keyboard types emojis into. */
public class DTStoreEditView extends AppCompatEditText {
    public DTStoreEditView(Context context) {
        super(context);
    }

    public DTStoreEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
