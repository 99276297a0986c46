/*
 * A dialog that collects a greeting and reports it with the position and uid set before it was
 * shown. Those values are plain fields, so a recreated fragment loses them. Send checks the text,
 * closes the dialog, and only then calls the listener.
 */
package com.lanlarex.qy.find.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.util.CommonUtils;

import com.qy.vicq.R;

/**
 * Asks for a greeting when the quick hi needs a written message. Send passes the text, the row
 * position and the target uid to onSend and closes; an empty text is not sent.
 */
public class HiMessageDialog extends DialogFragment {
	/**
	 * Not used here except to be passed back unchanged in onSend.
	 */
	private int position;
	private String targetUid;
	private FindPopupListener sendListener;

	public void setPosition(int position) {
		this.position = position;
	}

	public void setTargetUid(String targetUid) {
		this.targetUid = targetUid;
	}

	public void setOnSendListener(FindPopupListener listener) {
		this.sendListener = listener;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_hi_message, container, false);
		final EditText input = root.findViewById(R.id.dialog_hi_message_input);
		root.findViewById(R.id.dialog_hi_message_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes a whitespace-only text count as empty, and the trimmed text is
				// what gets sent.
				String msg = input.getText().toString().trim();
				if (TextUtils.isEmpty(msg)) {
					CommonUtils.showToast(R.string.hi_message_empty);
					return;
				}
				// The dialog closes before the callback, with state loss allowed so a late click
				// does not throw.
				dismissAllowingStateLoss();
				// With no listener the dialog still closes and the text is dropped.
				if (sendListener != null) {
					sendListener.onSend(position, msg, targetUid);
				}
			}
		});
		root.findViewById(R.id.dialog_hi_message_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without calling the listener.
				dismissAllowingStateLoss();
			}
		});
		return root;
	}
}
