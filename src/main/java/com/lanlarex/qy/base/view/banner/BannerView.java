/*
 * Shows a list of items as swipeable pages in a ViewPager that it creates and fills itself, and
 * can advance those pages on a main-thread timer. The pager's adapter reads the shared dataList
 * and factory, and setDataList and setBannerFactory refresh it; no pages appear until a factory is
 * set. The playing flag is the one switch for auto-advance. startPlay and stopPlay set it, the
 * posted runnable checks it before each step, and attach and detach only pause or resume the
 * pending post.
 */
package com.lanlarex.qy.base.view.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-playing banner. Pages are made by the BannerFactory from the data list; startPlay() moves to
 * the next page every 3 s (wrapping) while the view is attached and has more than one page; new
 * data restarts a started play.
 */
public class BannerView<T> extends FrameLayout {
	private static final long INTERVAL_MS = 3000;

	public interface BannerFactory<T> {
		View create(T model, int position, ViewGroup container);
	}

	private final ViewPager pager;
	private final List<T> dataList = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BannerFactory<T> factory;
	private boolean playing;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// Ends the chain when play was stopped or fewer than two pages exist. The runnable
			// then does not repost itself, so only a later startPlay, new data while playing, or a
			// reattach starts it again.
			if (!playing || dataList.size() < 2) {
				return;
			}
			// Wraps around with modulo: with 4 pages, item 3 moves to (3+1)%4 = 0, animated.
			pager.setCurrentItem((pager.getCurrentItem() + 1) % dataList.size(), true);
			handler.postDelayed(this, INTERVAL_MS);
		}
	};

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// Reports zero pages until a factory exists, so instantiateItem never calls a null
				// factory.
				return factory == null ? 0 : dataList.size();
			}

			@Override
			public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
				return view == object;
			}

			@NonNull
			@Override
			public Object instantiateItem(@NonNull ViewGroup container, int position) {
				View page = factory.create(dataList.get(position), position, container);
				container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return page;
			}

			@Override
			public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(@NonNull Object object) {
				// POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so new
				// data or a new factory is redrawn instead of old page views being kept.
				return POSITION_NONE;
			}
		});
	}

	public void setBannerFactory(BannerFactory<T> factory) {
		this.factory = factory;
		notifyChanged();
	}

	public void setDataList(List<T> list) {
		dataList.clear();
		if (list != null) {
			dataList.addAll(list);
		}
		notifyChanged();
		// Restarting resets the 3 s countdown and reposts the runnable, which may have ended
		// itself while the list had fewer than two items.
		if (playing) {
			startPlay();
		}
	}

	public void startPlay() {
		// Removing any pending post first stops repeated calls from queuing several runnables that
		// would each advance the page.
		stopPlay();
		playing = true;
		handler.postDelayed(next, INTERVAL_MS);
	}

	public void stopPlay() {
		playing = false;
		handler.removeCallbacks(next);
	}

	private void notifyChanged() {
		PagerAdapter adapter = pager.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the pending post is cancelled; playing stays true so onAttachedToWindow can resume
		// the timer.
		handler.removeCallbacks(next);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (playing) {
			// Removing before posting keeps an attach without a matching detach from leaving two
			// runnables queued.
			handler.removeCallbacks(next);
			handler.postDelayed(next, INTERVAL_MS);
		}
	}
}
