/*
 * Binds the RegRewordV2 passed at construction into the dialog_register_reword layout when
 * onCreate runs. It sets the title if present and the coupon note, then adds one inflated
 * item_register_reword row per reward to a list container. The OK view dismisses the dialog.
 */
package com.lanlarex.qy.base.view.dialog;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlarex.qy.bean.http.RegRewordV2Response;
import com.qy.vicq.R;

/** The sign-up bonus: one row per reward (icon, name, amount) and the coupon note. */
public class RegisterRewordDialog extends Dialog {
	private final RegRewordV2Response.RegRewordV2 data;

	public RegisterRewordDialog(Activity activity, RegRewordV2Response.RegRewordV2 data) {
		super(activity);
		this.data = data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_register_reword);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// An empty title leaves the layout's own title text in place.
		if (!TextUtils.isEmpty(data.getTitle())) {
			((TextView) findViewById(R.id.dialog_register_reword_title)).setText(data.getTitle());
		}
		TextView coupon = findViewById(R.id.dialog_register_reword_coupon);
		coupon.setText(data.getBtn_coupon_msg());
		// Hidden when the coupon message is null or empty.
		coupon.setVisibility(TextUtils.isEmpty(data.getBtn_coupon_msg()) ? View.GONE : View.VISIBLE);
		LinearLayout list = findViewById(R.id.dialog_register_reword_list);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// A null reward list shows no rows.
		if (data.getList() != null) {
			for (RegRewordV2Response.RewardItem item : data.getList()) {
				// attachToRoot is false, so the row is inflated with the list as its parent for
				// layout params but is not added yet; addView below adds it.
				View row = inflater.inflate(R.layout.item_register_reword, list, false);
				ImageView icon = row.findViewById(R.id.item_register_reword_icon);
				// An empty icon URL skips loading and keeps the row layout's default image.
				if (!TextUtils.isEmpty(item.getIcon())) {
					Glide.with(getContext()).load(item.getIcon()).into(icon);
				}
				((TextView) row.findViewById(R.id.item_register_reword_name)).setText(item.getName());
				((TextView) row.findViewById(R.id.item_register_reword_num)).setText(item.getNum());
				// Each row spans the list's width and wraps its height, replacing the params from
				// inflation.
				list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		findViewById(R.id.dialog_register_reword_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
