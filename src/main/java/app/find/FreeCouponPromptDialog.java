/*
 * Builds the free-coupon prompt through Companion.newInstance, which stores the text under the
 * "msg" argument key so that it survives fragment recreation.
 */
package app.find;

import com.lanlarex.qy.find.view.MessageTipDialog;

/** Explains the free match coupon (message of /social/mission/freeCoupon). */
public class FreeCouponPromptDialog extends MessageTipDialog {
	public static final Companion Companion = new Companion();

	public static final class Companion {
		private Companion() {
		}

		public FreeCouponPromptDialog newInstance(String msg) {
			FreeCouponPromptDialog dialog = new FreeCouponPromptDialog();
			android.os.Bundle args = new android.os.Bundle();
			args.putString("msg", msg);
			dialog.setArguments(args);
			return dialog;
		}
	}
}
