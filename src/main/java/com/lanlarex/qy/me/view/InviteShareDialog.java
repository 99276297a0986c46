/*
 * Shows a bottom sheet for sharing an invite: the title and content come from the share config,
 * and three buttons send text through the system chooser, copy the link to the clipboard, or
 * close. Each button dismisses the dialog after acting.
 */
package com.lanlarex.qy.me.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lanlarex.qy.bean.http.InvitationShareResponse;
import com.qy.vicq.R;

import app.util.CommonUtils;

/**
 * Shares the invite of /invite/get: Share hands "content url" to the system share sheet, Copy puts
 * the link (and invite code when present) on the clipboard.
 */
public class InviteShareDialog extends Dialog {
	/**
	 * The host activity starts the chooser and provides the clipboard service.
	 */
	private final Activity activity;
	private final InvitationShareResponse.InvitationShare data;

	public InviteShareDialog(Activity activity, InvitationShareResponse.InvitationShare data) {
		super(activity);
		this.activity = activity;
		this.data = data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_invite_share);
		Window window = getWindow();
		if (window != null) {
			// Pinned to the bottom of the screen and stretched to full width.
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// All text comes from this one config object, which the click handlers below also read.
		final InvitationShareResponse.ShareCfg cfg = data.getShareCfg();
		((TextView) findViewById(R.id.dialog_invite_share_title)).setText(cfg.getTitle());
		((TextView) findViewById(R.id.dialog_invite_share_content)).setText(cfg.getContent());
		findViewById(R.id.dialog_invite_share_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, cfg.getTitle());
				send.putExtra(Intent.EXTRA_TEXT, shareText(cfg));
				// createChooser shows the system picker, titled with the share title, instead of
				// sending straight to a default app.
				activity.startActivity(Intent.createChooser(send, cfg.getTitle()));
				dismiss();
			}
		});
		findViewById(R.id.dialog_invite_share_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				// With code ABC the clipboard gets the url, a space, then ABC; an empty or null
				// code leaves just the url.
				String text = TextUtils.isEmpty(data.getCode()) ? cfg.getUrl() : cfg.getUrl() + " " + data.getCode();
				clipboard.setPrimaryClip(ClipData.newPlainText("invite", text));
				CommonUtils.showToast(R.string.invite_link_copied);
				dismiss();
			}
		});
		findViewById(R.id.dialog_invite_share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Joins content and url with a space; empty or null content sends the url alone.
	 */
	private static String shareText(InvitationShareResponse.ShareCfg cfg) {
		if (TextUtils.isEmpty(cfg.getContent())) {
			return cfg.getUrl();
		}
		return cfg.getContent() + " " + cfg.getUrl();
	}
}
