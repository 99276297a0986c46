package com.lanlarex.qy.find.view;

/** A notice the server pushes to whatever screen is open (system tip 500). */
public class NoticeFragment extends MessageTipDialog {
	public static final Companion Companion = new Companion();

	public static NoticeFragment newInstance(String msg) {
		return withMessage(new NoticeFragment(), msg);
	}

	public static final class Companion {
		private Companion() {
		}

		public NoticeFragment newInstance(String msg) {
			return NoticeFragment.newInstance(msg);
		}
	}
}
