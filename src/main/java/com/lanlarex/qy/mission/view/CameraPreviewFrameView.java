package com.lanlarex.qy.mission.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Holds the camera preview of the girl video match and turns touches into zoom gestures: a pinch
 * reports its scale factor to onPinchZoom, a tap reports to onSingleTapUp.
 */
public class CameraPreviewFrameView extends FrameLayout {

	public interface OnZoomListener {
		boolean onSingleTapUp(MotionEvent e);

		boolean onPinchZoom(float factor);
	}

	private OnZoomListener zoomListener;
	private final GestureDetector tapDetector;
	private final ScaleGestureDetector scaleDetector;

	public CameraPreviewFrameView(Context context) {
		this(context, null);
	}

	public CameraPreviewFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return zoomListener != null && zoomListener.onSingleTapUp(e);
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				return zoomListener != null && zoomListener.onPinchZoom(detector.getScaleFactor());
			}
		});
	}

	public void setListener(OnZoomListener listener) {
		this.zoomListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (zoomListener == null) {
			return super.onTouchEvent(event);
		}
		boolean handled = scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			handled = tapDetector.onTouchEvent(event) || handled;
		}
		return handled || super.onTouchEvent(event);
	}
}
