// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served): the drawable of one animation.
// It cannot render SVGA sprites; it draws a ring whose sweep follows the current frame, so a
// playing animation is visible.
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity videoItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentFrame;
    private boolean cleared;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(0xFFFFC107);
    }

    public SVGAVideoEntity getVideoItem() { return videoItem; }

    public int getCurrentFrame() { return currentFrame; }

    public void setCurrentFrame(int frame) {
        if (currentFrame != frame) {
            currentFrame = frame;
            invalidateSelf();
        }
    }

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (cleared || getBounds().isEmpty()) return;
        RectF r = new RectF(getBounds());
        r.inset(4f, 4f);
        float sweep = 360f * (currentFrame + 1) / videoItem.getFrames();
        canvas.drawArc(r, -90f, sweep, false, paint);
    }

    @Override
    public int getIntrinsicWidth() { return (int) videoItem.getWidth(); }

    @Override
    public int getIntrinsicHeight() { return (int) videoItem.getHeight(); }

    @Override
    public void setAlpha(int alpha) { paint.setAlpha(alpha); }

    @Override
    public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
