/*
 * An image view that crops its drawable to a rounded rectangle. Each time the measured size
 * changes, a mask bitmap of that size is rebuilt, with opaque pixels inside a rounded rectangle
 * and transparent ones at the corners. onDraw draws the drawable into an offscreen layer, then
 * blends the mask over it with DST_IN, so only pixels under the opaque mask remain. setRoundValue
 * changes both radii, rebuilds the mask and redraws.
 */
package com.lanlarex.qy.base.view.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import ha.StyleableAttrs;

import app.core.Logger;

/**
 * @ClassName: RoundedImageView
 * @Description: 圆角头像
 */
public class RoundedImageView extends AppCompatImageView {
    /**
     * 圆角大小的默认值
     */
    private final int defaultRadius = 10;

    /**
     * 图片的范围
     */
    private RectF bounds;

    /**
     * 圆角的大小
     */
    private int radiusX;
    /**
     * The vertical corner radius in pixels, while radiusX is the horizontal one; both feed
     * drawRoundRect when the mask is built.
     */
    private int radiusY;
    /**
     * A single Paint is used both to draw the round rectangle into the mask and to blend the mask
     * onto the canvas.
     */
    private Paint paint;
    /**
     * DST_IN keeps the drawn image only where the mask is opaque, scaling it by the mask's alpha.
     */
    private Xfermode xfermode;
    /**
     * It stays null until the first measure with a positive size, or after a failed allocation,
     * and onDraw draws nothing while it is null.
     */
    private Bitmap maskBitmap;

    /**
     * 控件的大小
     */
    private int measuredWidth;
    /**
     * The last size the mask was built for, so a later measure at the same size does not allocate
     * again.
     */
    private int measuredHeight;

    public RoundedImageView(Context context) {
        super(context);
        this.paint = new Paint();
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        this.maskBitmap = null;
        this.bounds = new RectF();

        initPaint();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        this.maskBitmap = null;
        this.bounds = new RectF();

        initPaint();

        // Indices 3 and 1 of this styleable set give radiusX and radiusY. Each falls back to 10 dp
        // in pixels, so at a density of 3.0 the default is 30 px.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.RoundedImageView, defStyle, 0);
        radiusX = typedArray.getDimensionPixelSize(3,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        defaultRadius,
                        getResources().getDisplayMetrics()));
        radiusY = typedArray.getDimensionPixelSize(1,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        defaultRadius,
                        getResources().getDisplayMetrics()));
        // The TypedArray is recycled after both reads so its storage can be reused.
        typedArray.recycle();
    }

    /**
     * 根据控件的大小创建Mask
     */
    private void createMask(int width, int height) {
        // The old bitmap is freed first, so a resize does not hold two masks in memory at once.
        if (null != maskBitmap && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        try {
            // ARGB_8888 takes 4 bytes per pixel, so a 200 by 200 view needs 160,000 bytes.
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(maskBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.TRANSPARENT);

            RectF rect = new RectF(0, 0, width, height);
            // The shape is drawn with the field paint, whose default colour is opaque black, so
            // the inside of the rounded rectangle gets full alpha and the corners stay
            // transparent.
            canvas.drawRoundRect(rect, radiusX, radiusY, this.paint);
        } catch (OutOfMemoryError e) {
            Logger.getInstance().logThrowable(e);
        }
    }

    private void initPaint() {
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // This returns before super.onDraw, so while the mask is missing, or the drawable has no
        // size, the view stays empty.
        if (null == drawable || 0 == drawable.getIntrinsicWidth() || 0 == drawable.getIntrinsicHeight() || null == this.maskBitmap) {
            return;
        }

        int flags;
        // The flag passed to saveLayer depends on the API level: 0 below P, and ALL_SAVE_FLAG from
        // P onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            flags = 0;
        } else {
            flags = Canvas.ALL_SAVE_FLAG;
        }

        // The offscreen layer makes DST_IN blend only against this drawable and not whatever lies
        // behind the view; restoreToCount below pops it with the returned count.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, flags);

        // The image matrix is applied inside save/restore, so the mask after it is drawn in plain
        // view coordinates, not scaled along with the image.
        canvas.save();
        Matrix imageMatrix = getImageMatrix();
        if (null != imageMatrix) {
            canvas.concat(imageMatrix);
        }

        drawable.draw(canvas);
        canvas.restore();

        paint.setXfermode(xfermode);
        // A null source rectangle means the whole mask is stretched into bounds, which matches the
        // view's measured size.
        canvas.drawBitmap(maskBitmap, null, bounds, paint);
        // The xfermode is cleared so later draws with this shared paint blend normally.
        paint.setXfermode(null);

        canvas.restoreToCount(sc);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The bounds follow every measure, even when the mask is not rebuilt.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // The mask is rebuilt only when the size changes: going from 0×0 to 120×120 builds it, and
        // a second measure at 120×120 skips it.
        if (this.measuredWidth != getMeasuredWidth() || this.measuredHeight != getMeasuredHeight()) {
            this.measuredWidth = getMeasuredWidth();
            this.measuredHeight = getMeasuredHeight();

            // A zero width or height is skipped because Bitmap.createBitmap rejects sizes that are
            // not positive.
            if (0 < this.measuredWidth && 0 < this.measuredHeight) {
                createMask(this.measuredWidth, this.measuredHeight);
            }
        }
    }

    /**
     * 设置圆角大小
     */
    public void setRoundValue(int value) {
        // One value in pixels sets both radii, so this always gives circular, not elliptical,
        // corners.
        this.radiusX = value;
        this.radiusY = value;

        // Before the first positive measure there is no size to build a mask for, and onMeasure
        // will use the new radii later.
        if (0 < this.measuredWidth && 0 < this.measuredHeight) {
            createMask(this.measuredWidth, this.measuredHeight);
        }
        // invalidate makes onDraw run again with the new mask.
        invalidate();
    }
}
