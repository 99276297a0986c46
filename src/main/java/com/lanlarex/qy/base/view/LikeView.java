/*
 * The heart is visible only while the pop plays and is hidden again when it ends, so visibility
 * never tracks the checked state. cancelRunning stops any earlier animation before each state
 * change, so at most one runs at a time.
 */
package com.lanlarex.qy.base.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.qy.vicq.R;

/**
 * Heart overlay of a feed row. toggle() flips the liked state; becoming liked shows the heart with
 * a pop (scale up, then fade out). setCheckedWithoutAnimator sets the state with no animation.
 */
public class LikeView extends AppCompatImageView {
	private boolean checked;
	private AnimatorSet running;

	public LikeView(Context context) {
		this(context, null);
	}

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.dynamic_item_love_click);
		setVisibility(View.INVISIBLE);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setCheckedWithoutAnimator(boolean checked) {
		cancelRunning();
		this.checked = checked;
		setScaleX(1f);
		setScaleY(1f);
		setAlpha(1f);
		setVisibility(View.INVISIBLE);
	}

	public void toggle() {
		checked = !checked;
		cancelRunning();
		if (!checked) {
			setVisibility(View.INVISIBLE);
			return;
		}
		setVisibility(View.VISIBLE);
		setAlpha(1f);
		AnimatorSet set = new AnimatorSet();
		// The set's 600 ms duration applies to every child. Each scale moves 0.2 to 1.2 to 1.0
		// over 0 to 600 ms, and the fade, delayed 300 ms, runs from 300 to 900 ms, so the heart
		// hides at 900 ms.
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 0.2f, 1.2f, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 0.2f, 1.2f, 1f);
		ObjectAnimator fade = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
		fade.setStartDelay(300);
		set.playTogether(scaleX, scaleY, fade);
		set.setDuration(600);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				setVisibility(View.INVISIBLE);
				setAlpha(1f);
			}
		});
		running = set;
		set.start();
	}

	private void cancelRunning() {
		if (running != null) {
			// Listeners are removed before cancel because cancelling fires onAnimationEnd. That
			// would hide the heart and reset its alpha after the new state had already been set.
			running.removeAllListeners();
			running.cancel();
			running = null;
		}
	}
}
