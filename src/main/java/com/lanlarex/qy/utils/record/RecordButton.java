package com.lanlarex.qy.utils.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import listener.RecordStateChangedListener;

/**
 * Round record button. Each click flips between idle and recording and reports the new state
 * (1 recording, 0 stopped). performClick() flips it the same way, so a caller can undo a start.
 * Recording draws a red square inside the ring, idle a red disc.
 */
public class RecordButton extends View {
	public static final int STATE_IDLE = 0;
	public static final int STATE_RECORDING = 1;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int state = STATE_IDLE;
	private RecordStateChangedListener listener;

	public RecordButton(Context context) {
		this(context, null);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(0xFFFFFFFF);
		ringPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		fillPaint.setColor(0xFFFF3473);
		setClickable(true);
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state = state == STATE_IDLE ? STATE_RECORDING : STATE_IDLE;
				invalidate();
				if (listener != null) {
					listener.onStateChanged(state);
				}
			}
		});
	}

	public void setOnRecordStateChangedListener(RecordStateChangedListener listener) {
		this.listener = listener;
	}

	public int getState() {
		return state;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
		canvas.drawCircle(cx, cy, radius, ringPaint);
		if (state == STATE_RECORDING) {
			float half = radius * 0.45f;
			canvas.drawRoundRect(cx - half, cy - half, cx + half, cy + half, half / 4, half / 4, fillPaint);
		} else {
			canvas.drawCircle(cx, cy, radius * 0.8f, fillPaint);
		}
	}
}
