// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served): an ImageView that plays an
// SVGAVideoEntity frame by frame at its fps, for a number of loops (0 = forever), reporting each
// step, repeat and the end to its SVGACallback.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private SVGACallback callback;
    private boolean clearsAfterStop = true;
    private int loops;
    private int loopCount;
    private int frame;
    private boolean animating;
    private final Runnable tick = this::nextFrame;

    public SVGAImageView(Context context) {
        super(context);
    }

    /**
     * The attrs are only passed on to ImageView; unlike SVGAPlayer's view, this stub reads none of
     * its own XML attributes, such as a source or a loop count.
     */
    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(SVGACallback callback) { this.callback = callback; }

    public boolean getClearsAfterStop() { return clearsAfterStop; }

    public void setClearsAfterStop(boolean clearsAfterStop) { this.clearsAfterStop = clearsAfterStop; }

    public void setLoops(int loops) { this.loops = loops; }

    public boolean isAnimating() { return animating; }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        stopTicking();
        setImageDrawable(videoItem == null ? null : new SVGADrawable(videoItem));
    }

    private SVGADrawable svgaDrawable() {
        Drawable d = getDrawable();
        return d instanceof SVGADrawable ? (SVGADrawable) d : null;
    }

    public void startAnimation() {
        play(0);
    }

    public void stepToFrame(int frame, boolean andPlay) {
        SVGADrawable d = svgaDrawable();
        if (d == null) return;
        stopTicking();
        this.frame = Math.max(0, Math.min(frame, d.getVideoItem().getFrames() - 1));
        d.setCleared(false);
        d.setCurrentFrame(this.frame);
        if (andPlay) play(this.frame);
    }

    private void play(int from) {
        SVGADrawable d = svgaDrawable();
        if (d == null) return;
        stopTicking();
        frame = from;
        loopCount = 0;
        animating = true;
        d.setCleared(false);
        d.setCurrentFrame(frame);
        postDelayed(tick, 1000L / d.getVideoItem().getFPS());
    }

    private void nextFrame() {
        SVGADrawable d = svgaDrawable();
        if (!animating || d == null) return;
        int frames = d.getVideoItem().getFrames();
        frame++;
        if (frame >= frames) {
            loopCount++;
            if (loops > 0 && loopCount >= loops) {
                stopAnimation(clearsAfterStop);
                if (callback != null) callback.onFinished();
                return;
            }
            frame = 0;
            if (callback != null) callback.onRepeat();
        }
        d.setCurrentFrame(frame);
        if (callback != null) callback.onStep(frame, (frame + 1) / (double) frames);
        postDelayed(tick, 1000L / d.getVideoItem().getFPS());
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    public void stopAnimation(boolean clear) {
        stopTicking();
        SVGADrawable d = svgaDrawable();
        if (d != null) d.setCleared(clear);
    }

    private void stopTicking() {
        animating = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation(clearsAfterStop);
    }
}
