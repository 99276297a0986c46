/*
 * Draws three filled discs behind the image on each frame, then the image on top. Each disc grows
 * from 30% to 100% of half the smaller side and fades out over a 2 s cycle. The discs are spaced a
 * third of a cycle apart. Timing comes from startTime, which animate resets.
 */
package com.lanlarex.qy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * "Searching" image: rings spread out from the centre behind the image while it is visible.
 * animate() restarts the rings (and returns the view's property animator as usual).
 */
public class RippleImageView extends AppCompatImageView {
	private static final long PERIOD_MS = 2000;
	private static final int RINGS = 3;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long startTime = SystemClock.uptimeMillis();

	public RippleImageView(Context context) {
		this(context, null);
	}

	public RippleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFFFF3473);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public ViewPropertyAnimator animate() {
		startTime = SystemClock.uptimeMillis();
		invalidate();
		return super.animate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float max = Math.min(cx, cy);
		long elapsed = SystemClock.uptimeMillis() - startTime;
		for (int i = 0; i < RINGS; i++) {
			// Phase runs from 0 to 1 for each ring. At 600 ms, ring 1 is at (600 + 666) % 2000 /
			// 2000 ≈ 0.63, giving a radius of about 0.74 of max and an alpha of about 44.
			float phase = ((elapsed + i * PERIOD_MS / RINGS) % PERIOD_MS) / (float) PERIOD_MS;
			paint.setAlpha((int) (120 * (1 - phase)));
			canvas.drawCircle(cx, cy, max * (0.3f + 0.7f * phase), paint);
		}
		super.onDraw(canvas);
		// The next frame is scheduled only while the view is VISIBLE, so the rings stop advancing
		// when it is hidden.
		if (getVisibility() == View.VISIBLE) {
			postInvalidateDelayed(40);
		}
	}
}
