package actions;

/** Actions a feed row can report to the screen that holds the list. */
public final class ItemActions {
	private ItemActions() {
	}

	/** Receives a row's action; position is the adapter position of the row. */
	public interface ItemActionListener {
		void onItemAction(int position, String action);
	}
}
