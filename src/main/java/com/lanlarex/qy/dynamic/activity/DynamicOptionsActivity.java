/*
 * A screen that takes the current visibility code in, shows it checked, and hands the picked code
 * back; it keeps no state of its own between calls. ROWS, CHECKS, VALUES and NAMES are read by the
 * same index, so row i, its check mark, its code and its label must stay in the same order in all
 * four arrays.
 */
package com.lanlarex.qy.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanlarex.qy.base.activity.BaseActivity;
import com.qy.vicq.R;

import app.util.CommonUtils;

/**
 * Who can see a new post: everyone (2), close friends only (0) or only me (1). Picking a row
 * returns "value" and its label "value_name"; the row of the value passed in is checked.
 */
public class DynamicOptionsActivity extends BaseActivity implements View.OnClickListener {
	private static final int[] ROWS = {R.id.dynamic_options_everyone, R.id.dynamic_options_friends, R.id.dynamic_options_me};
	private static final int[] CHECKS = {R.id.dynamic_options_everyone_check, R.id.dynamic_options_friends_check, R.id.dynamic_options_me_check};
	/**
	 * The codes are not in row order: index 1 is the close-friends row, and its code is 0.
	 */
	private static final int[] VALUES = {2, 0, 1};
	private static final int[] NAMES = {R.string.everyone_can_see, R.string.close_friends_only, R.string.myself_only};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_options);
		// With no extra the default 2 checks the everyone row; a value other than 2, 0 or 1 leaves
		// every check mark hidden.
		int current = getIntent().getIntExtra("value", 2);
		for (int i = 0; i < ROWS.length; i++) {
			findViewById(ROWS[i]).setOnClickListener(this);
			((ImageView) findViewById(CHECKS[i])).setVisibility(VALUES[i] == current ? View.VISIBLE : View.INVISIBLE);
		}
		findViewById(R.id.top_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The early return after finish() means a row click never reaches the top_back check
		// below.
		for (int i = 0; i < ROWS.length; i++) {
			if (v.getId() == ROWS[i]) {
				Intent result = new Intent();
				result.putExtra("value", VALUES[i]);
				result.putExtra("value_name", CommonUtils.getString(NAMES[i]));
				setResult(RESULT_OK, result);
				finish();
				return;
			}
		}
		// Back sets no result, so the caller gets RESULT_CANCELED and no extras.
		if (v.getId() == R.id.top_back) {
			finish();
		}
	}
}
