/*
 * Shows a centred tip whose text, button labels and confirm action are set through setters before
 * it is shown and applied in initView. A null content shows empty text, and an empty cancel text
 * keeps the layout's own label. An empty confirm text hides the confirm button, leaving a
 * one-button dialog. Confirm dismisses first and then calls the listener, if one is set.
 */
package com.lanlarex.qy.find.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanlarex.qy.base.dialog.BaseDialogFragment;
import com.qy.vicq.R;

/** A tip with a cancel button and an optional confirm button (hidden when its text is empty). */
public class TipDialogFragment extends BaseDialogFragment {
	private String content;
	private String cancelText;
	private String confirmText;
	private View.OnClickListener onConfirmClickListener;

	public TipDialogFragment() {
		super(-1, -2, Gravity.CENTER);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	public void setConfirmText(String confirmText) {
		this.confirmText = confirmText;
	}

	public void setOnConfirmClickListener(View.OnClickListener listener) {
		this.onConfirmClickListener = listener;
	}

	@Override
	public int getLayoutId() {
		return R.layout.im_dialog_tip_fragment;
	}

	@Override
	public void initView(View contentView, Bundle savedInstanceState) {
		((TextView) contentView.findViewById(R.id.tip_dialog_content)).setText(content == null ? "" : content);
		TextView cancel = contentView.findViewById(R.id.tip_dialog_cancel);
		TextView confirm = contentView.findViewById(R.id.tip_dialog_confirm);
		if (!TextUtils.isEmpty(cancelText)) {
			cancel.setText(cancelText);
		}
		cancel.setOnClickListener(v -> dismissAllowingStateLoss());
		if (TextUtils.isEmpty(confirmText)) {
			confirm.setVisibility(View.GONE);
		} else {
			confirm.setText(confirmText);
			// The listener receives the confirm button's view; it runs after the dismiss, so it
			// must not rely on the dialog still showing.
			confirm.setOnClickListener(v -> {
				dismissAllowingStateLoss();
				if (onConfirmClickListener != null) {
					onConfirmClickListener.onClick(v);
				}
			});
		}
	}
}
