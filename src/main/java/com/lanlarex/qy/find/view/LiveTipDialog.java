package com.lanlarex.qy.find.view;

/** Shows a live-room notice sent by the server (task reminders, IM system notices). */
public class LiveTipDialog extends MessageTipDialog {
	public static final Companion Companion = new Companion();

	public static LiveTipDialog newInstance(String msg) {
		return withMessage(new LiveTipDialog(), msg);
	}

	public static final class Companion {
		private Companion() {
		}

		public LiveTipDialog newInstance(String msg) {
			return LiveTipDialog.newInstance(msg);
		}
	}
}
