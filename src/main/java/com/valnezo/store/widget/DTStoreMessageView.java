package com.valnezo.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/** A chat bubble text that shows a sticker message: the sticker code is drawn at the sticker size. */
public class DTStoreMessageView extends AppCompatTextView {
    private int stickerSize;

    public DTStoreMessageView(Context context) {
        super(context);
    }

    public DTStoreMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Size (px) stickers are drawn at. */
    public void setStickerSize(int px) {
        stickerSize = px;
    }

    public int getStickerSize() {
        return stickerSize;
    }

    public void showSticker(String content) {
        if (stickerSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, stickerSize / 2f);
        }
        setText(content == null ? null : com.valnezo.store.session.SessionCodec.decode(content).payload);
    }
}
