package com.lanlarex.qy.base.view.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text bubble: a rounded box with a small arrow under its left part. The bubble colour is the
 * bubbleColor attribute-free default (semi-transparent white); text padding leaves room for the
 * arrow.
 */
public class BubbleTextView extends AppCompatTextView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF box = new RectF();
	private final float arrow;
	private final float radius;

	public BubbleTextView(Context context) {
		this(context, null);
	}

	public BubbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		arrow = 6 * density;
		radius = 8 * density;
		paint.setColor(0xCCFFFFFF);
		int pad = (int) (8 * density);
		setPadding(pad, pad / 2, pad, (int) (pad / 2 + arrow));
	}

	public void setBubbleColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		box.set(0, 0, getWidth(), getHeight() - arrow);
		path.reset();
		path.addRoundRect(box, radius, radius, Path.Direction.CW);
		float x = Math.min(getWidth() / 4f, getWidth() - radius - arrow * 2);
		path.moveTo(x, box.bottom);
		path.lineTo(x + arrow, getHeight());
		path.lineTo(x + arrow * 2, box.bottom);
		path.close();
		canvas.drawPath(path, paint);
		super.onDraw(canvas);
	}
}
