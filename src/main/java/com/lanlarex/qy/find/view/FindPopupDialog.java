/*
 * A DialogFragment that gets its data as a Serializable argument, so the data is read again when
 * the view is rebuilt. The listener is a plain field, so a fragment the system recreates has none
 * until it is set again. Both buttons close the popup; only the main one calls the listener.
 */
package com.lanlarex.qy.find.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.lanlarex.qy.bean.http.TipMainResponseData;
import com.qy.vicq.R;

/**
 * Main-screen popup of /dialog/tipV2: image, title, text and one button. The button reports
 * onPopupClick(type, "click", url) and closes the popup; the close icon only closes it.
 */
public class FindPopupDialog extends DialogFragment {
	/**
	 * newInstance is reached through this shared instance:
	 * FindPopupDialog.Companion.newInstance(data).
	 */
	public static final Companion Companion = new Companion();

	private TipMainResponseData data;
	private FindPopupListener popupListener;

	public static final class Companion {
		private Companion() {
		}

		public FindPopupDialog newInstance(TipMainResponseData data) {
			FindPopupDialog dialog = new FindPopupDialog();
			Bundle args = new Bundle();
			// TipMainResponseData must be Serializable to go into the arguments.
			args.putSerializable("data", data);
			dialog.setArguments(args);
			return dialog;
		}
	}

	public void setPopupListener(FindPopupListener listener) {
		this.popupListener = listener;
	}

	public void showDialog(FragmentManager manager) {
		// show() after the state is saved would throw IllegalStateException; here the popup is
		// just skipped.
		if (!manager.isStateSaved()) {
			show(manager, "FindPopupDialog");
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Removes the title bar; this must happen before the dialog gets its content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_find_popup, container, false);
		if (getArguments() != null) {
			// The data is read from the arguments each time the view is built.
			data = (TipMainResponseData) getArguments().getSerializable("data");
		}
		TextView title = root.findViewById(R.id.dialog_find_popup_title);
		TextView content = root.findViewById(R.id.dialog_find_popup_content);
		TextView button = root.findViewById(R.id.dialog_find_popup_btn);
		ImageView image = root.findViewById(R.id.dialog_find_popup_img);
		if (data != null) {
			title.setText(data.getTitle());
			content.setText(data.getContent());
			// An empty button text keeps the layout's default label.
			if (!TextUtils.isEmpty(data.getBtn())) {
				button.setText(data.getBtn());
			}
			// With no image the view is GONE, so it takes no space.
			if (TextUtils.isEmpty(data.getImg())) {
				image.setVisibility(View.GONE);
			} else {
				// Glide.with(this) ties the load to the fragment's lifecycle.
				Glide.with(this).load(data.getImg()).into(image);
			}
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing with state loss allowed means a click after the state is saved does
				// not throw; the callback runs after the dismiss call.
				dismissAllowingStateLoss();
				if (popupListener != null) {
					// With no data the listener gets type 0 and a null url.
					popupListener.onPopupClick(data == null ? 0 : data.getType(), "click",
							data == null ? null : data.getUrl());
				}
			}
		});
		root.findViewById(R.id.dialog_find_popup_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null && getDialog().getWindow() != null) {
			// A transparent window background lets the layout's own shape show in place of the
			// default dialog frame.
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
}
