/*
 * Uses one integer, scrollOffset, as the whole scroll state: entry i rests on the centre line when
 * scrollOffset is i times the item height. Drags change it directly. On release, an OverScroller
 * flings and then snaps it. computeScroll copies the scroller's position back each frame. Whenever
 * the scroller is idle, updateIndex turns the offset into currentIndex and tells the listener.
 * onDraw draws only the rows near the centre and leaves their look to drawItem, which subclasses
 * override.
 */
package com.lanlarex.qy.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the entries scroll under a centre line; the entry that rests on the
 * line is the current one. Dragging and flinging scroll it; it always settles on an entry.
 */
public class WheelView extends View {

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldIndex, int newIndex);
    }

    /**
     * Seven rows set the wanted height, so at 44 dp per row the wheel asks for 308 dp.
     */
    protected static final int VISIBLE_ITEMS = 7;

    protected final List<CharSequence> entries = new ArrayList<>();
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint linePaint = new Paint();
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private OnWheelChangedListener listener;
    /** Scroll position in pixels; entry i is centred at i * itemHeight. */
    protected int scrollOffset;
    private int currentIndex;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setEntries(List<? extends CharSequence> items) {
        entries.clear();
        if (items != null) entries.addAll(items);
        // Resets to the first entry without calling the listener.
        currentIndex = 0;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public CharSequence getItem(int index) {
        return index >= 0 && index < entries.size() ? entries.get(index) : "";
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // Out-of-range indexes are ignored, and on an empty wheel every index is out of range.
        if (index < 0 || index >= entries.size()) return;
        // Jumps straight to the entry. updateIndex then reports the change if the index moved.
        scrollOffset = index * getItemHeight();
        updateIndex();
        invalidate();
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    protected int getItemHeight() {
        return (int) (44 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize asks for seven rows but gives way to an exact or smaller at-most height from
        // the parent.
        int height = resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // Draws a window of rows around the centre, with one extra on each side so rows sliding in
        // are not missing. At scrollOffset 5*h, rows 1 to 9 are drawn, cut to the list's range.
        int first = Math.max(0, scrollOffset / itemHeight - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(entries.size() - 1, scrollOffset / itemHeight + VISIBLE_ITEMS / 2 + 1);
        for (int i = first; i <= last; i++) {
            float offset = i * itemHeight - scrollOffset;
            // Dividing by half the height makes distance 0 on the centre line and ±1 at the top or
            // bottom edge.
            drawItem(canvas, entries.get(i), centerY + offset, offset / (getHeight() / 2f));
        }
        // These two lines mark the top and bottom of the centre row.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    /**
     * Draws one entry centred at y; distance is -1..1 from the centre line to the edges.
     */
    protected void drawItem(Canvas canvas, CharSequence text, float y, float distance) {
        float d = Math.min(1f, Math.abs(distance));
        // Rows within 15% of half the height from the centre are drawn dark, the rest grey.
        textPaint.setColor(d < 0.15f ? Color.parseColor("#333333") : Color.parseColor("#999999"));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline by the middle of ascent and descent so the text is vertically centred
        // on y.
        canvas.drawText(text, 0, text.length(), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Stops parent views from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises the offset. clamp keeps it between the first and
                // last entry, so a drag cannot pass either end.
                scrollOffset = clamp(scrollOffset + (int) (lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Negated so that a downward finger lowers the offset, as in the move case. Units
                // are pixels per second.
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // The fling is used only to find where the motion would end; settle reads that end
                // point and starts a snap in its place.
                scroller.fling(0, scrollOffset, 0, velocity, 0, 0, 0, maxOffset());
                settle();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void settle() {
        // When the scroller is already finished, the current offset is snapped. With h = 100, an
        // end of 430 snaps to 400 (entry 4) and an end of 460 snaps to 500.
        int target = scroller.isFinished() ? scrollOffset : scroller.getFinalY();
        int itemHeight = getItemHeight();
        int snapped = clamp(Math.round(target / (float) itemHeight) * itemHeight);
        scroller.forceFinished(true);
        // A 300 ms scroll from the present offset to the snapped one, which computeScroll then
        // drives.
        scroller.startScroll(0, scrollOffset, 0, snapped - scrollOffset, 300);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Each drawn frame takes the scroller's position and asks for another frame until the
        // scroll ends.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            postInvalidateOnAnimation();
        } else {
            // Runs on every draw while the scroller is idle, including during a drag, so
            // currentIndex follows the row nearest the centre as the finger moves.
            updateIndex();
        }
    }

    private void updateIndex() {
        if (entries.isEmpty()) return;
        // Rounds to the nearest row and clamps to the list. With h = 100, an offset of 249 gives
        // row 2 and 251 gives row 3.
        int index = Math.max(0, Math.min(entries.size() - 1, Math.round(scrollOffset / (float) getItemHeight())));
        if (index != currentIndex) {
            int old = currentIndex;
            currentIndex = index;
            if (listener != null) listener.onChanged(this, old, index);
        }
    }

    private int maxOffset() {
        // Zero for an empty or one-entry list, which holds the offset at 0.
        return Math.max(0, (entries.size() - 1) * getItemHeight());
    }

    private int clamp(int offset) {
        return Math.max(0, Math.min(maxOffset(), offset));
    }
}
