/*
 * Holds the icon URL, content text and tip text given at construction, and binds them to the
 * dialog_new_reward layout once onCreate runs.
 */
package com.lanlarex.qy.base.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qy.vicq.R;

/** The daily login reward: its icon, what was given and a tip line. OK closes it. */
public class NewRewardDialog extends Dialog {
	private final String icon;
	private final String content;
	private final String tips;

	public NewRewardDialog(Activity activity, String icon, String content, String tips) {
		super(activity);
		this.icon = icon;
		this.content = content;
		this.tips = tips;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_new_reward);
		if (getWindow() != null) {
			// A transparent window lets the layout's own shape show without the dialog frame.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		ImageView iconView = findViewById(R.id.dialog_new_reward_icon);
		// An empty icon skips the Glide load and leaves whatever image the layout already shows.
		if (!TextUtils.isEmpty(icon)) {
			Glide.with(getContext()).load(icon).into(iconView);
		}
		((TextView) findViewById(R.id.dialog_new_reward_content)).setText(content);
		TextView tipsView = findViewById(R.id.dialog_new_reward_tips);
		tipsView.setText(tips);
		// The tip row takes no space when tips is null or empty.
		tipsView.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
		findViewById(R.id.dialog_new_reward_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
