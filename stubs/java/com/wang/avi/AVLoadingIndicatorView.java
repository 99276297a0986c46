/* Stand-in for AVLoadingIndicatorView (com.wang.avi): not served here. Only the members the app
 * calls (the view itself, smoothToShow, smoothToHide), written from its callers. */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: three dots that pulse in turn while the view is shown. smoothToShow fades
 * it in and starts the pulse, smoothToHide fades it out and stops it.
 */
public class AVLoadingIndicatorView extends View {
	private static final long FRAME_MS = 50;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean animating;
	private long startTime;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (animating) {
				invalidate();
				postDelayed(this, FRAME_MS);
			}
		}
	};

	public AVLoadingIndicatorView(Context context) {
		this(context, null);
	}

	public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFFFFFFFF);
	}

	public void setIndicatorColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void smoothToShow() {
		animate().cancel();
		setAlpha(0f);
		setVisibility(VISIBLE);
		animate().alpha(1f).setDuration(200).start();
		start();
	}

	public void smoothToHide() {
		animate().cancel();
		animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
			@Override
			public void run() {
				setVisibility(GONE);
				stop();
			}
		}).start();
	}

	public void show() {
		setVisibility(VISIBLE);
		start();
	}

	public void hide() {
		setVisibility(GONE);
		stop();
	}

	private void start() {
		if (!animating) {
			animating = true;
			startTime = System.currentTimeMillis();
			post(tick);
		}
	}

	private void stop() {
		animating = false;
		removeCallbacks(tick);
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		float r = Math.min(w / 8f, h / 2f);
		long t = (System.currentTimeMillis() - startTime) % 900;
		for (int i = 0; i < 3; i++) {
			boolean lit = animating && t / 300 == i;
			paint.setAlpha(lit ? 255 : 110);
			canvas.drawCircle(w / 2f + (i - 1) * r * 3, h / 2f, lit ? r : r * 0.7f, paint);
		}
	}
}
