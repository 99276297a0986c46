/*
 * Wraps another AnimationBackend so that the backend can be swapped at run time through
 * setAnimationBackend while callers keep holding one object. When a backend is set, each call is
 * forwarded to it. When none is set, drawing reports false, the setters do nothing, and queries
 * return neutral values.
 */
package animation;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** An AnimationBackend that passes every call to the wrapped backend (null = nothing to draw). */
public class AnimationBackendDelegate implements AnimationBackend {
    /**
     * May be null; every method checks it before use.
     */
    private AnimationBackend backend;

    public AnimationBackendDelegate(AnimationBackend backend) {
        this.backend = backend;
    }

    public AnimationBackend getAnimationBackend() {
        return backend;
    }

    public void setAnimationBackend(AnimationBackend backend) {
        this.backend = backend;
    }

    @Override
    public int getFrameCount() {
        // With no backend, the animation has zero frames and zero loops.
        return backend == null ? 0 : backend.getFrameCount();
    }

    @Override
    public int getLoopCount() {
        return backend == null ? 0 : backend.getLoopCount();
    }

    @Override
    public boolean drawFrame(Drawable drawable, Canvas canvas, int frameNumber) {
        // Short-circuits to false, so a missing backend reads as a frame that was not drawn.
        return backend != null && backend.drawFrame(drawable, canvas, frameNumber);
    }

    @Override
    public void clear() {
        if (backend != null) {
            backend.clear();
        }
    }

    @Override
    public void setAnimationListener(AnimationListener animationListener) {
        if (backend != null) {
            backend.setAnimationListener(animationListener);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (backend != null) {
            backend.setAlpha(alpha);
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        if (backend != null) {
            backend.setBounds(bounds);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (backend != null) {
            backend.setColorFilter(colorFilter);
        }
    }

    @Override
    public int width() {
        // With no backend, width and height return -1, Drawable's convention for no intrinsic
        // size, while the minimum sizes and the intrinsic size fall back to 0.
        return backend == null ? -1 : backend.width();
    }

    @Override
    public int height() {
        return backend == null ? -1 : backend.height();
    }

    @Override
    public int getMinimumWidth() {
        return backend == null ? 0 : backend.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return backend == null ? 0 : backend.getMinimumHeight();
    }

    @Override
    public int getIntrinsicSize() {
        return backend == null ? 0 : backend.getIntrinsicSize();
    }

    @Override
    public int getFrameDuration(int frameNumber) {
        // Every frame has zero duration when no backend is set.
        return backend == null ? 0 : backend.getFrameDuration(frameNumber);
    }
}
