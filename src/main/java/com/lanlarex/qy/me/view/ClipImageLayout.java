/*
 * Lets the user frame part of a photo and cuts that part out. One Matrix maps the loaded bitmap to
 * view coordinates: fitToFrame sets it when a picture arrives, drags and pinches in onTouchEvent
 * change it, and clip draws through the same matrix, so the output equals what sits inside the
 * frame on screen. frameRect is the single definition of the frame, used by the overlay, the fit
 * and the crop; it needs the view laid out, which is why setBitmap may defer the fit.
 */
package com.lanlarex.qy.me.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Photo crop area: the picture can be dragged and pinch-zoomed under a fixed frame; clip() returns
 * the part of the picture inside the frame. The frame spans the width minus the horizontal
 * padding (dp) and has the ratio given by setProportion.
 */
public class ClipImageLayout extends RelativeLayout {

    private final ImageView imageView;
    private final FrameView frameView;
    private final Matrix matrix = new Matrix();
    private Bitmap source;
    private int horizontalPaddingPx;
    /**
     * The frame ratio defaults to 1:1, a square.
     */
    private int proportionW = 1;
    private int proportionH = 1;
    private float lastX, lastY;
    private final ScaleGestureDetector scaleDetector;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        frameView = new FrameView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the image so the dimming overlay draws on top of it.
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling around the pinch focus keeps the point between the fingers fixed on
                // screen.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setHorizontalPadding(int paddingDp) {
        // For example 16 dp at density 3 gives 48 px on each side.
        horizontalPaddingPx = (int) (paddingDp * getResources().getDisplayMetrics().density);
        requestLayout();
        frameView.invalidate();
    }

    public void setProportion(int width, int height) {
        // Non-positive values are ignored and the previous ratio stays, which also keeps
        // proportionW from being zero in frameRect's division.
        if (width > 0 && height > 0) {
            proportionW = width;
            proportionH = height;
        }
        frameView.invalidate();
    }

    /** Loads the picture from a file path, scaled down to at most 2048 px a side. */
    public void setImageDrawable(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        // Doubles the sample size until both sides fit: a 5000x3000 file goes 1, 2, 4 and decodes
        // at about 1250x750.
        while (bounds.outWidth / sample > 2048 || bounds.outHeight / sample > 2048) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        setBitmap(BitmapFactory.decodeFile(path, options));
    }

    /** Turns the picture by the given degrees and fits it into the frame again. */
    public void setRotaingImageView(int degrees) {
        if (source == null) return;
        Matrix rotate = new Matrix();
        rotate.postRotate(degrees);
        // Rotates the current source, so turns add up, with two calls of 90 giving 180; the
        // rotated bitmap replaces the source and resets pan and zoom.
        setBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotate, true));
    }

    private void setBitmap(Bitmap bitmap) {
        source = bitmap;
        imageView.setImageBitmap(bitmap);
        if (getWidth() > 0) {
            fitToFrame();
        } else {
            // Before the first layout the width is 0, so the fit is posted to run later, once the
            // view has a size.
            post(this::fitToFrame);
        }
    }

    private RectF frameRect() {
        float w = getWidth() - 2f * horizontalPaddingPx;
        float h = w * proportionH / proportionW;
        float left = horizontalPaddingPx;
        float top = (getHeight() - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    /** Scales the picture so it covers the frame and centres it. */
    private void fitToFrame() {
        if (source == null || getWidth() == 0) return;
        RectF frame = frameRect();
        // max picks the larger scale so the frame is covered with no gaps: a 1250x750 bitmap in a
        // 984x984 frame takes 1.312 from the height and becomes about 1640x984.
        float scale = Math.max(frame.width() / source.getWidth(), frame.height() / source.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.centerX() - source.getWidth() * scale / 2f, frame.centerY() - source.getHeight() * scale / 2f);
        imageView.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is skipped during a pinch or with several fingers, so the two gestures
                // do not fight.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    imageView.setImageMatrix(matrix);
                }
                // The last position updates on every move, even when no drag happened, so the
                // first drag after a pinch does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    /** The picture's pixels inside the frame, at screen resolution. */
    public Bitmap clip() {
        RectF frame = frameRect();
        // At least 1 px per side, since createBitmap rejects zero sizes before the view has been
        // laid out.
        Bitmap out = Bitmap.createBitmap(Math.max(1, (int) frame.width()), Math.max(1, (int) frame.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Shifts the canvas so the frame's top-left lands at the output's origin.
        canvas.translate(-frame.left, -frame.top);
        if (source != null) {
            canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return out;
    }

    /** Dims everything outside the frame and draws its white border. */
    private class FrameView extends View {
        private final Paint shade = new Paint();
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

        FrameView(Context context) {
            super(context);
            shade.setColor(Color.argb(160, 0, 0, 0));
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF frame = frameRect();
            Path path = new Path();
            // With EVEN_ODD the frame rectangle inside the full rectangle becomes a hole, so only
            // the area outside it is shaded.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRect(frame, Path.Direction.CW);
            canvas.drawPath(path, shade);
            canvas.drawRect(frame, border);
        }
    }
}
