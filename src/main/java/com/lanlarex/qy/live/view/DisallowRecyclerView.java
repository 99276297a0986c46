/*
 * A RecyclerView that, on every touch event it receives, asks its parent chain not to intercept
 * the gesture, so enclosing scroll containers leave the scrolling to this list.
 */
package com.lanlarex.qy.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class DisallowRecyclerView extends RecyclerView {
    public DisallowRecyclerView(Context context) {
        super(context);
    }

    public DisallowRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisallowRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing with the flag; the touch behaviour is fixed by dispatchTouchEvent.
     */
    public void setTouch(boolean touch) {
        // NOP
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sent before the event reaches the list, so the request is renewed for every gesture,
        // starting with its first event.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
}
