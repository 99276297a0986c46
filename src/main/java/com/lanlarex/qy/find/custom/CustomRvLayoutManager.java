package com.lanlarex.qy.find.custom;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.card.CardConfig;

/**
 * Lays the list out as a stack of centred cards. The last item is the top card; up to
 * CardConfig.MAX_SHOW_COUNT items below it are drawn behind, each smaller by SCALE_GAP and lower by
 * TRANS_Y_GAP. Items deeper in the stack are not laid out.
 */
public class CustomRvLayoutManager extends RecyclerView.LayoutManager {
	private final Context context;

	public CustomRvLayoutManager(Context context) {
		this.context = context;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
				RecyclerView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		detachAndScrapAttachedViews(recycler);
		int count = getItemCount();
		if (count == 0) {
			return;
		}
		int first = Math.max(0, count - CardConfig.MAX_SHOW_COUNT);
		for (int position = first; position < count; position++) {
			View view = recycler.getViewForPosition(position);
			addView(view);
			measureChildWithMargins(view, 0, 0);
			int width = getDecoratedMeasuredWidth(view);
			int height = getDecoratedMeasuredHeight(view);
			int left = (getWidth() - width) / 2;
			int top = (getHeight() - height) / 2;
			layoutDecoratedWithMargins(view, left, top, left + width, top + height);
			int level = count - 1 - position;
			float scale = 1 - CardConfig.SCALE_GAP * level;
			view.setScaleX(scale);
			view.setScaleY(scale);
			view.setTranslationY(CardConfig.TRANS_Y_GAP * level);
		}
	}
}
