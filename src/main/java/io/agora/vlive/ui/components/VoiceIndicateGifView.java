/*
 * Makes an image view pulse its alpha while someone speaks. start posts a Runnable that
 * reschedules itself every 200 ms and steps through STEPS. The running flag gates both start and
 * each tick. stop clears the flag, drops the queued tick and restores full opacity, and detaching
 * from the window calls stop so no tick keeps posting.
 */
package io.agora.vlive.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** A speaking indicator: while started it pulses (alpha 0.4 -> 0.7 -> 1.0) every 200 ms. */
public class VoiceIndicateGifView extends AppCompatImageView {
    private static final float[] STEPS = {0.4f, 0.7f, 1f};
    private int step;
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            // step starts at 0, so the first tick shows 0.7; after 1.0 it wraps back to 0.4.
            step = (step + 1) % STEPS.length;
            setAlpha(STEPS[step]);
            postDelayed(this, 200);
        }
    };

    public VoiceIndicateGifView(Context context) {
        super(context);
    }

    public VoiceIndicateGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceIndicateGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        // Without this guard a second start would queue a second tick and double the pulse rate.
        if (running) return;
        running = true;
        post(tick);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
        setAlpha(1f);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
