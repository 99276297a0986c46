/*
 * Keeps only a count and a selected index and redraws on each change. The dots are laid out in
 * onDraw, centered both ways, with density-scaled sizes, and nothing is drawn for zero or one
 * page.
 */
package com.lanlarex.qy.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Page indicator dots: one dot per page, the selected one filled white. */
public class PagePoint extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selected;

    public PagePoint(Context context) {
        this(context, null);
    }

    public PagePoint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPointCount(int count) {
        this.count = Math.max(0, count);
        // Shrinking the count below the selection moves it back to the first dot; an index outside
        // 0 to count-1 leaves every dot dim.
        if (selected >= this.count) selected = 0;
        invalidate();
    }

    public void setPointSelected(int position) {
        this.selected = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 1) return;
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 8 * density;
        // For example, three dots at density 2 use a 6 px radius and a 16 px gap, so the total is
        // 3*12 + 2*16 = 68 px.
        float total = count * radius * 2 + (count - 1) * gap;
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? Color.WHITE : Color.argb(110, 255, 255, 255));
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
