/*
 * Draws a gift effect on a translucent surface kept above the window. The caller sets the bitmap,
 * point list, scale, offset and run time, then calls play. play copies the points and bitmap and
 * starts a thread that redraws every 40 ms, showing a growing prefix of the points. When runTime
 * has passed, the thread clears the surface and posts onPlayFinished to the main looper.
 * surfaceReady, set by the holder callbacks, gates each frame, so frames are dropped while no
 * surface exists.
 */
package com.lanlarex.qy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Number effect of a gift count: draws the gift image at each point of a point list (scaled and
 * offset), one more point per frame, spread over the run time, then reports onPlayFinished on the
 * main thread.
 */
public class GiftSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Its only method is the end-of-play call.
     */
    public interface SelectItemListener {
        void onPlayFinished();
    }

    private static final long FRAME_MS = 40;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;
    private SelectItemListener listener;
    private int runTime = 3000;
    private float pointScale = 1f;
    private int offsetX;
    private int offsetY;
    private final List<Point> points = new ArrayList<>();
    private volatile boolean surfaceReady;
    private Thread drawThread;

    public GiftSurfaceView(Context context) {
        super(context);
        setZOrderOnTop(true);
        // With a translucent format, frames cleared to transparent let the views beneath show
        // through.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    /** The image drawn at each point, scaled by scale. */
    public void setImageBitmap(Bitmap source, float scale) {
        // Each side is kept at least 1 px, since createScaledBitmap rejects a zero size. A 100x40
        // image at scale 0.01 becomes 1x1, not 1x0.
        int w = Math.max(1, (int) (source.getWidth() * scale));
        int h = Math.max(1, (int) (source.getHeight() * scale));
        bitmap = Bitmap.createScaledBitmap(source, w, h, true);
    }

    public void setListener(SelectItemListener listener) {
        this.listener = listener;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    public void setPointScale(float scale, int offsetX, int offsetY) {
        this.pointScale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setListPoint(List list) {
        setListPoint(list, false);
    }

    /** reverse draws the points from the last one. */
    public void setListPoint(List list, boolean reverse) {
        points.clear();
        if (list == null) return;
        // Entries that are not Point are skipped, so a list of other types gives an effect with no
        // images.
        for (Object o : list) {
            if (o instanceof Point) points.add((Point) o);
        }
        if (reverse) java.util.Collections.reverse(points);
    }

    public void play() {
        // If the old thread was sleeping, it returns without clearing or reporting. If it sees the
        // flag at the loop check instead, it still clears and posts onPlayFinished.
        if (drawThread != null) drawThread.interrupt();
        // Copies are taken here, so calls to setListPoint or setImageBitmap during a run only
        // affect the next play.
        final List<Point> pts = new ArrayList<>(points);
        final Bitmap bmp = bitmap;
        drawThread = new Thread(() -> {
            long start = System.currentTimeMillis();
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    long elapsed = System.currentTimeMillis() - start;
                    if (elapsed >= runTime) break;
                    // All points are shown by half the run time and held for the rest. With 30
                    // points, runTime 3000 and elapsed 500, this gives min(30, 1 + 30*500/1500) =
                    // 11. Math.max(1, …) avoids dividing by zero when runTime is below 2.
                    int shown = pts.isEmpty() ? 0 : (int) Math.min(pts.size(), 1 + pts.size() * elapsed / Math.max(1, runTime / 2));
                    drawFrame(pts.subList(0, shown), bmp);
                    Thread.sleep(FRAME_MS);
                }
            } catch (InterruptedException e) {
                // An interrupt during sleep ends the thread with no final clear and no
                // onPlayFinished.
                return;
            }
            // A null bitmap makes drawFrame only clear, so the last frame disappears.
            drawFrame(new ArrayList<>(), null);
            // Posted so the listener runs on the main thread, not the draw thread.
            main.post(() -> {
                if (listener != null) listener.onPlayFinished();
            });
        });
        drawThread.start();
    }

    private void drawFrame(List<Point> pts, Bitmap bmp) {
        // While there is no surface, the frame is dropped but the loop keeps timing, so the run
        // still ends on time.
        if (!surfaceReady) return;
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas can return null when the surface cannot be drawn on.
        if (canvas == null) return;
        try {
            // Wipes the previous frame to transparent before the points are drawn again.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (bmp != null) {
                for (Point p : pts) {
                    canvas.drawBitmap(bmp, offsetX + p.x * pointScale, offsetY + p.y * pointScale, null);
                }
            }
        } finally {
            // In finally so the surface is unlocked and posted even if drawing throws.
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
