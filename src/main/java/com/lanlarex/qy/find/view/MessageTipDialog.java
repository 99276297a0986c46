/*
 * Base of the single-message tip dialogs. The subclasses' factories store the text under the "msg"
 * argument through withMessage, and initView shows that text in the centred layout with an OK
 * button that only dismisses. When the arguments or the message are missing, the text is empty.
 */
package com.lanlarex.qy.find.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanlarex.qy.base.dialog.BaseDialogFragment;
import com.qy.vicq.R;

/** A centred message with one OK button; the message comes from the "msg" argument. */
public class MessageTipDialog extends BaseDialogFragment {

	public MessageTipDialog() {
		super(-1, -2, Gravity.CENTER);
	}

	/**
	 * Returns the dialog it was given, typed as the subclass, so a factory can return the result
	 * directly.
	 */
	static <T extends MessageTipDialog> T withMessage(T dialog, String msg) {
		Bundle args = new Bundle();
		args.putString("msg", msg);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_message_tip;
	}

	@Override
	public void initView(View contentView, Bundle savedInstanceState) {
		TextView message = contentView.findViewById(R.id.dialog_message_tip_text);
		message.setText(getArguments() == null ? "" : getArguments().getString("msg", ""));
		contentView.findViewById(R.id.dialog_message_tip_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
	}
}
