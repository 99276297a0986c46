/*
 * Keeps the card deck's list, adapter and RecyclerView in step for ItemTouchHelper.
 * getMovementFlags limits swiping to the last adapter position, and onSwiped edits the shared list
 * and notifies the listeners. onChildDraw tilts the dragged card and rescales the cards under it,
 * and clearView resets the tilt. Removals happen on the list given to the constructor and are
 * followed by notifyDataSetChanged, so that list is expected to back the adapter.
 */
package app.card;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Swipe handling of the card deck: the top card (last item) can be swiped left or right. A swiped
 * card is removed from the shared list, then onSwiped gets the number of cards left (the new top
 * card is at index - 1); an emptied deck also reports onFinish. While dragging, the cards below
 * grow towards the next level.
 */
public class VideoHelper extends ItemTouchHelper.Callback {

	public interface OnSwipeListener {
		void onSwiped(int index);
	}

	public interface OnFinishListener {
		void onFinish();
	}

	private final RecyclerView recyclerView;
	private final RecyclerView.Adapter adapter;
	private final List list;
	private OnSwipeListener swipeListener;
	private OnFinishListener finishListener;

	public VideoHelper(RecyclerView recyclerView, RecyclerView.Adapter adapter, List list) {
		this.recyclerView = recyclerView;
		this.adapter = adapter;
		this.list = list;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.swipeListener = listener;
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.finishListener = listener;
	}

	@Override
	public int getMovementFlags(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder) {
		// Any row except the last returns 0, so it can be neither dragged nor swiped; the last
		// item is the card drawn on top.
		if (holder.getAdapterPosition() != list.size() - 1) {
			return 0;
		}
		return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
	}

	@Override
	public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
		// Reordering is never allowed; only swipes act on the deck.
		return false;
	}

	@Override
	public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
		int position = holder.getAdapterPosition();
		// A holder that is already detached reports NO_POSITION (-1), and this check drops it.
		if (position < 0 || position >= list.size()) {
			return;
		}
		// A recycled view would keep the rotation that onChildDraw set during the drag unless it
		// is reset here.
		holder.itemView.setRotation(0);
		list.remove(position);
		// A full refresh rebinds every card, so the remaining cards take their new levels.
		adapter.notifyDataSetChanged();
		if (swipeListener != null) {
			// Passes the number of cards left: 5 cards minus the swiped one gives 4, and the new
			// top card is at index 3.
			swipeListener.onSwiped(list.size());
		}
		if (list.isEmpty() && finishListener != null) {
			finishListener.onFinish();
		}
	}

	@Override
	public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder,
			float dX, float dY, int actionState, boolean isCurrentlyActive) {
		super.onChildDraw(c, rv, holder, dX, dY, actionState, isCurrentlyActive);
		if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
			return;
		}
		float threshold = rv.getWidth() * getSwipeThreshold(holder);
		// fraction runs from 0 to 1 as the drag nears the swipe threshold, and a zero-width
		// RecyclerView gives 0 instead of dividing by zero. For example, width 1000, threshold 0.5
		// and dX -250 give fraction 0.5 and a rotation of -7.5 degrees.
		float fraction = threshold == 0 ? 0 : Math.min(1f, Math.abs(dX) / threshold);
		holder.itemView.setRotation(15 * Math.signum(dX) * fraction);
		int children = rv.getChildCount();
		// children - 1 skips the last child, which is the dragged top card. With 3 children, child
		// 0 has level 2 and child 1 has level 1. At fraction 0.5, child 1 scales to 1 - 0.05 * 0.5
		// = 0.975 and moves down by TRANS_Y_GAP * 0.5.
		for (int i = 0; i < children - 1; i++) {
			android.view.View child = rv.getChildAt(i);
			int level = children - 1 - i;
			float scale = 1 - CardConfig.SCALE_GAP * (level - fraction);
			child.setScaleX(scale);
			child.setScaleY(scale);
			child.setTranslationY(CardConfig.TRANS_Y_GAP * (level - fraction));
		}
	}

	@Override
	public void clearView(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder) {
		super.clearView(rv, holder);
		holder.itemView.setRotation(0);
	}
}
