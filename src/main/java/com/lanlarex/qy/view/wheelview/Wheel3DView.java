package com.lanlarex.qy.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The wheel drawn as a turning drum: entries shrink and fade the further they are from the centre
 * line.
 */
public class Wheel3DView extends WheelView {

    public Wheel3DView(Context context) {
        this(context, null);
    }

    public Wheel3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawItem(Canvas canvas, CharSequence text, float y, float distance) {
        float d = Math.min(1f, Math.abs(distance));
        // Position on a drum: an entry at angle a from the front sits at sin(a) and is cos(a) tall.
        double angle = d * Math.PI / 2;
        float radius = getHeight() / 2f;
        float drumY = getHeight() / 2f + (float) (Math.sin(angle) * radius) * Math.signum(distance);
        float scale = (float) Math.cos(angle);
        canvas.save();
        canvas.scale(1f, Math.max(0.1f, scale), getWidth() / 2f, drumY);
        int alpha = (int) (255 * Math.max(0.2f, scale));
        textPaint.setColor(d < 0.15f ? Color.parseColor("#333333") : Color.argb(alpha, 0x99, 0x99, 0x99));
        float baseline = drumY - (textPaint.getFontMetrics().ascent + textPaint.getFontMetrics().descent) / 2f;
        canvas.drawText(text, 0, text.length(), getWidth() / 2f, baseline, textPaint);
        canvas.restore();
    }
}
