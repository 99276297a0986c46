/*
 * Draws a prize wheel and animates it. A Builder gathers colours, names, icons, a draw type and
 * the sector count; setConfig stores it and redraws, and onDraw paints the sectors turned by the
 * current angle. startRotate runs a ValueAnimator whose updates set that angle and redraw, then
 * gives the WheelRotateListener the final angle and the prize name. With no config, or a count of
 * 0 or less, nothing is drawn and no spin starts.
 */
package com.lanlarex.qy.live.view.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import wheel.WheelRotateListener;

/**
 * The lottery wheel: one coloured sector per prize with its name and icon, sector 1 starting at
 * the top pointer and going clockwise. startRotate(n) spins a few turns and stops with sector n
 * under the pointer.
 */
public class WheelSurfView extends View {
    public static class Builder {
        Integer[] colors = new Integer[0];
        String[] names = new String[0];
        List<Bitmap> icons = new ArrayList<>();
        int type;
        /**
         * The count alone sets the number of sectors; names, colours and icons shorter than it
         * leave the extra sectors on defaults.
         */
        int prizeCount;

        public Builder setColors(Integer[] colors) { this.colors = colors; return this; }

        public Builder setNames(String[] names) { this.names = names; return this; }

        public Builder setIcons(List<Bitmap> icons) { this.icons = icons; return this; }

        /** 1 draws icons and names, anything else names only. */
        public Builder setType(int type) { this.type = type; return this; }

        public Builder setPrizeCount(int prizeCount) { this.prizeCount = prizeCount; return this; }

        public Builder build() { return this; }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Builder config;
    private WheelRotateListener rotateListener;
    /**
     * Current angle in degrees, from 0 up to under 360, applied clockwise about the wheel's centre
     * in onDraw.
     */
    private float rotation;

    public WheelSurfView(Context context) {
        this(context, null);
    }

    public WheelSurfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.rgb(120, 60, 20));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28);
    }

    /** Turns icon i by i sectors so it faces outward in its sector. */
    public static List<Bitmap> rotateBitmaps(List<Bitmap> bitmaps) {
        List<Bitmap> out = new ArrayList<>();
        int n = bitmaps.size();
        for (int i = 0; i < n; i++) {
            Bitmap b = bitmaps.get(i);
            // A null icon stays null so output indexes still match the sectors.
            if (b == null) {
                out.add(null);
                continue;
            }
            Matrix m = new Matrix();
            // With 4 icons, icon 2 turns 180 degrees; createBitmap returns a new bitmap sized to
            // the rotated bounds.
            m.postRotate(360f * i / n);
            out.add(Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true));
        }
        return out;
    }

    public void setConfig(Builder config) {
        this.config = config;
        invalidate();
    }

    public void setRotateListener(WheelRotateListener listener) {
        this.rotateListener = listener;
    }

    private int count() {
        return config == null ? 0 : Math.max(config.prizeCount, 0);
    }

    /** Spins and stops with sector position (1-based, wrapped into range) under the pointer. */
    public void startRotate(int position) {
        int n = count();
        if (n == 0) return;
        // floorMod wraps any position: with 8 sectors, 3 gives index 2, 0 gives index 7 and 9
        // gives index 0.
        final int sector = Math.floorMod(position - 1, n);
        float sweep = 360f / n;
        // Five full turns plus the angle that brings the sector's middle to the top. With 8
        // sectors, index 2 has its middle 112.5 degrees from the top, so the target is 1800 +
        // 247.5 = 2047.5 and the wheel ends at 247.5.
        float target = 360f * 5 + (360f - (sector * sweep + sweep / 2));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, target);
        animator.setDuration(4000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            rotation = (Float) a.getAnimatedValue() % 360f;
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (rotateListener != null) {
                    // A sector with no name reports its 1-based number, "3" for index 2.
                    String name = sector < config.names.length ? config.names[sector] : String.valueOf(sector + 1);
                    // The final angle is cut to an int, so 247.5 is reported as 247.
                    rotateListener.onRotateEnd((int) rotation, name);
                }
            }
        });
        if (rotateListener != null) rotateListener.onRotateStart(animator);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = count();
        if (n == 0) return;
        float size = Math.min(getWidth(), getHeight());
        // A square centred in the view and sized to the shorter side keeps the wheel round.
        RectF oval = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float sweep = 360f / n;
        canvas.save();
        canvas.rotate(rotation, oval.centerX(), oval.centerY());
        for (int i = 0; i < n; i++) {
            // Canvas angles start at 3 o'clock, so -90 puts sector 0's edge at the top; with 8
            // sectors, sector 2 spans 0 to 45.
            float start = -90f + i * sweep;
            Integer color = i < config.colors.length ? config.colors[i] : null;
            // Missing or null colours alternate two fixed tints, with even indexes taking the
            // first.
            paint.setColor(color != null ? color : (i % 2 == 0 ? Color.rgb(254, 249, 247) : Color.rgb(251, 198, 169)));
            canvas.drawArc(oval, start, sweep, true, paint);
            double mid = Math.toRadians(start + sweep / 2);
            // Icons sit at 0.33 of the side and names further out at 0.42, both on the sector's
            // middle ray; the wheel's radius is 0.5 of the side.
            float r = size * 0.33f;
            float x = (float) (oval.centerX() + r * Math.cos(mid));
            float y = (float) (oval.centerY() + r * Math.sin(mid));
            if (config.type == 1 && i < config.icons.size() && config.icons.get(i) != null) {
                Bitmap icon = config.icons.get(i);
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
            }
            if (i < config.names.length && config.names[i] != null) {
                float tr = size * 0.42f;
                canvas.drawText(config.names[i], (float) (oval.centerX() + tr * Math.cos(mid)),
                        (float) (oval.centerY() + tr * Math.sin(mid)), textPaint);
            }
        }
        canvas.restore();
    }
}
