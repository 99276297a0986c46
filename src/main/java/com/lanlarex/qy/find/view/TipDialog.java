package com.lanlarex.qy.find.view;

/** Tells the user why a greeting could not be sent (server message of result -7). */
public class TipDialog extends MessageTipDialog {
	public static final Companion Companion = new Companion();

	public static TipDialog newInstance(String msg) {
		return withMessage(new TipDialog(), msg);
	}

	public static final class Companion {
		private Companion() {
		}

		public TipDialog newInstance(String msg) {
			return TipDialog.newInstance(msg);
		}
	}
}
