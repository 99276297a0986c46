/*
 * Times are in milliseconds. In START a tick re-posted every 30 ms sets the time to the last break
 * point plus the time since START was set, capped at the total. The tick then reports and redraws,
 * and it stops at the total or once the state leaves START. Break points are kept in the order
 * added and drawn as white marks over the bar.
 */
package com.lanlarex.qy.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress of a sectioned recording over a fixed total time. In START the bar grows with the wall
 * clock from the last break point and reports the current time; PAUSE holds it. Break points mark
 * where sections end; removing the last one moves the bar back to the one before.
 */
public class SectionProgressBar extends View {
	public enum State { START, PAUSE }

	public interface ProgressListener {
		void onProgress(float currentTime);
	}

	private static final long FRAME_MS = 30;
	private final Paint barPaint = new Paint();
	private final Paint breakPaint = new Paint();
	private final List<Long> breakPoints = new ArrayList<>();
	/**
	 * Starts at 1, and setTotalTime keeps it at 1 or more, so the divisions in onDraw never divide
	 * by zero.
	 */
	private long totalTime = 1;
	private State state = State.PAUSE;
	private long startedAt;
	private float currentTime;
	private ProgressListener progressListener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (state != State.START) {
				return;
			}
			// For example, with a break at 4000 and START set 1500 ms ago, the time is 5500. With
			// a 15000 total the tick keeps posting, and it stops once it reaches 15000.
			long base = breakPoints.isEmpty() ? 0 : breakPoints.get(breakPoints.size() - 1);
			currentTime = Math.min(totalTime, base + (SystemClock.elapsedRealtime() - startedAt));
			if (progressListener != null) {
				progressListener.onProgress(currentTime);
			}
			invalidate();
			if (currentTime < totalTime) {
				postDelayed(this, FRAME_MS);
			}
		}
	};

	public SectionProgressBar(Context context) {
		this(context, null);
	}

	public SectionProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		barPaint.setColor(0xFFFF3473);
		breakPaint.setColor(0xFFFFFFFF);
	}

	public void setTotalTime(Context context, int totalTimeMs) {
		this.totalTime = Math.max(1, totalTimeMs);
		invalidate();
	}

	public void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	public void setCurrentState(State newState) {
		// Removing the pending tick first keeps a single tick chain alive when START is set twice.
		removeCallbacks(tick);
		state = newState;
		if (newState == State.START) {
			startedAt = SystemClock.elapsedRealtime();
			post(tick);
		}
		invalidate();
	}

	public float getCurrentTime() {
		return currentTime;
	}

	public void addBreakPoint(long time) {
		// A point past the total is capped to it. The bar jumps to the new point, which becomes
		// the base for the next START.
		breakPoints.add(Math.min(time, totalTime));
		currentTime = breakPoints.get(breakPoints.size() - 1);
		invalidate();
	}

	public void removeLastBreakPoint() {
		if (!breakPoints.isEmpty()) {
			breakPoints.remove(breakPoints.size() - 1);
		}
		// For example, with points 3000 and 7000, removing the last moves the bar back to 3000 and
		// reports it; with no points left it goes to 0.
		currentTime = breakPoints.isEmpty() ? 0 : breakPoints.get(breakPoints.size() - 1);
		if (progressListener != null) {
			progressListener.onProgress(currentTime);
		}
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		canvas.drawRect(0, 0, width * currentTime / totalTime, height, barPaint);
		// Each mark is half the bar height wide, at least 2 px, and centered on its point.
		float mark = Math.max(2, height / 2);
		for (long point : breakPoints) {
			float x = width * point / totalTime;
			canvas.drawRect(x - mark / 2, 0, x + mark / 2, height, breakPaint);
		}
	}
}
