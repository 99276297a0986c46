/*
 * Lets the user reorder rows by long-pressing one and lifting the finger over another. The
 * long-press listener records the picked position and dims that row. On release, onTouchEvent
 * restores the alpha of every visible row and passes the from and to positions to the DropListener
 * through drop. The listener must move the data itself, since the view changes no adapter.
 */
package com.ixdetec.bqmmsdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** A list whose rows can be long-pressed and dropped on another row to reorder them. */
public class DragSortListView extends ListView {
    public interface DropListener {
        void onDrop(int from, int to);
    }

    private DropListener dropListener;
    private boolean dragEnabled = false;
    /**
     * Position picked by the long press, or INVALID_POSITION while no drag is under way.
     */
    private int picked = INVALID_POSITION;

    public DragSortListView(Context context) {
        super(context);
        init();
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Returning false when dragging is off leaves the long press to other handling; returning
        // true consumes it.
        setOnItemLongClickListener((parent, view, position, id) -> {
            if (!dragEnabled) {
                return false;
            }
            picked = position;
            view.setAlpha(0.5f);
            return true;
        });
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    /** Drops the picked row at a position (what a finger release over that row does). */
    public void drop(int from, int to) {
        // A release outside every row gives INVALID_POSITION and is ignored; a from equal to to is
        // still passed on.
        if (dropListener != null && from != INVALID_POSITION && to != INVALID_POSITION) {
            dropListener.onDrop(from, to);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (picked != INVALID_POSITION && (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            int from = picked;
            picked = INVALID_POSITION;
            for (int i = 0; i < getChildCount(); i++) {
                // Resets all visible children, not only the picked one.
                getChildAt(i).setAlpha(1f);
            }
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            // A cancel ends the drag without a drop, yet the event is still consumed.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                drop(from, to);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
