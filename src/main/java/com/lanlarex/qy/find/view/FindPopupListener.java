package com.lanlarex.qy.find.view;

/**
 * Callbacks of the discover popups. Both have empty defaults, so a caller overrides only the one
 * its popup raises: onSend from the hi-message dialog, onPopupClick from the main-screen popup.
 */
public abstract class FindPopupListener {
	/** A greeting was written for the row at position, to be sent to tuid. */
	public void onSend(int position, String msg, String tuid) {
	}

	/** The popup's button was pressed; eventId and eventData come from the popup's data. */
	public void onPopupClick(int eventId, String eventClickType, String eventData) {
	}
}
