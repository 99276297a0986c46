/*
 * Gates touch handling on one flag: while scrollable is false, touches never reach ViewPager's
 * drag handling, so swipes do not change pages, but setCurrentItem calls still work.
 */
package com.lanlarex.qy.base.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** ViewPager whose swiping can be turned off (setScrollable(false)); tabs still switch pages. */
public class MainViewPager extends ViewPager {
	private boolean scrollable = true;

	public MainViewPager(Context context) {
		super(context);
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false while disabled never steals the gesture, so child views keep receiving
		// it.
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While disabled, the pager consumes no touch events, so an unhandled touch passes back to
		// the parent.
		return scrollable && super.onTouchEvent(ev);
	}
}
