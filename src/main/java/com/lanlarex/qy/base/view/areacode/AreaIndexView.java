/*
 * Splits the padded height evenly among the letters, draws each centered in its row, and maps the
 * touch y back to a row. The selected field only stops repeat reports while the finger stays in
 * one row. It resets on lift, so touching the same letter again reports it again.
 */
package com.lanlarex.qy.base.view.areacode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The side index of the area-code list: its letters stacked top to bottom; touching or dragging
 * over a letter reports it.
 */
public class AreaIndexView extends View {
    public interface OnSelectedListener {
        void onIndexSelected(String index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> indexList = new ArrayList<>();
    private OnSelectedListener listener;
    private int selected = -1;

    public AreaIndexView(Context context) {
        this(context, null);
    }

    public AreaIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#555555"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * Each element is turned into its string form, so a null element shows as the text null.
     */
    public void setIndexList(List list) {
        indexList.clear();
        if (list != null) {
            for (Object o : list) {
                indexList.add(String.valueOf(o));
            }
        }
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        // The row height is zero for an empty list, which makes onTouchEvent ignore touches. For
        // example, 27 letters over 540 px of content give 20 px rows.
        return indexList.isEmpty() ? 0 : (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / indexList.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < indexList.size(); i++) {
            float center = getPaddingTop() + row * i + row / 2f;
            // drawText takes a baseline, so subtracting the mean of the top and bottom font
            // metrics centers the glyphs on the row center.
            canvas.drawText(indexList.get(i), getWidth() / 2f, center - (fm.top + fm.bottom) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float row = rowHeight();
        if (row <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // For example, with 20 px rows and no top padding, y 95 gives index 4. A drag
                // above or below the view is clamped to the first or last letter.
                int index = (int) ((event.getY() - getPaddingTop()) / row);
                index = Math.max(0, Math.min(indexList.size() - 1, index));
                if (index != selected) {
                    selected = index;
                    if (listener != null) {
                        listener.onIndexSelected(indexList.get(index));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
