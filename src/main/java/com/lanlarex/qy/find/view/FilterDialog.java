/*
 * Builds a bottom sheet from FilterData with one RadioGroup per group. A user tap calls save(),
 * which posts that group's key and value; the answer either commits the value into the group's
 * selected field and sets filterChanged, or makes restore() put the check back on the previous
 * value. The group objects are the shared state, and their selected field holds the last value the
 * server accepted.
 */
package com.lanlarex.qy.find.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanlarex.qy.bean.http.FilterResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;

import java.util.HashMap;

import app.util.CommonUtils;

/**
 * Match filter: one row of choices per group the server sent. Picking a choice saves it at once,
 * to /v1-1/match/setCfg for the discover list (forDiscover) or /live/videopa/setCfg for video
 * matching. A choice the server rejects is rolled back; isFilterChanged() tells whether any choice
 * was saved while the dialog was open.
 */
public class FilterDialog extends Dialog {
	private final boolean forDiscover;
	private final FilterResponse.FilterData data;
	/**
	 * Set only after a save the server accepted and never reset, so once true it stays true for
	 * this dialog.
	 */
	private boolean filterChanged;

	public FilterDialog(Context context, boolean forDiscover, FilterResponse.FilterData data) {
		super(context);
		this.forDiscover = forDiscover;
		this.data = data;
	}

	public boolean isFilterChanged() {
		return filterChanged;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_filter);
		Window window = getWindow();
		if (window != null) {
			// A full-width sheet pinned to the bottom of the screen.
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		LinearLayout groups = findViewById(R.id.dialog_filter_groups);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Null data or a null list leaves only the close button.
		if (data != null && data.getList() != null) {
			for (FilterResponse.FilterGroup group : data.getList()) {
				groups.addView(buildGroup(inflater, groups, group));
			}
		}
		findViewById(R.id.dialog_filter_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private View buildGroup(LayoutInflater inflater, ViewGroup parent, final FilterResponse.FilterGroup group) {
		View row = inflater.inflate(R.layout.item_filter_group, parent, false);
		((TextView) row.findViewById(R.id.item_filter_group_title)).setText(group.getTitle());
		final RadioGroup options = row.findViewById(R.id.item_filter_group_options);
		if (group.getOptions() != null) {
			for (int i = 0; i < group.getOptions().size(); i++) {
				FilterResponse.FilterOption option = group.getOptions().get(i);
				RadioButton button = new RadioButton(getContext());
				// RadioGroup tracks the checked button by its id, so each added button needs its
				// own.
				button.setId(View.generateViewId());
				button.setText(option.getName());
				// The tag carries the option's value; save() and restore() read it back.
				button.setTag(option.getValue());
				options.addView(button);
				// This preselect runs before the listener is set further down, so it never
				// triggers a save.
				if (option.getValue() != null && option.getValue().equals(group.getSelected())) {
					button.setChecked(true);
				}
			}
		}
		options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				View checked = radioGroup.findViewById(checkedId);
				// isPressed() lets only a touch through, so checks made in code, such as those in
				// restore(), do not post again; clearCheck gives checkedId -1, whose lookup
				// returns null.
				if (checked == null || !checked.isPressed()) {
					return;
				}
				save(radioGroup, group, (String) checked.getTag());
			}
		});
		return row;
	}

	private void save(final RadioGroup radioGroup, final FilterResponse.FilterGroup group, final String value) {
		// group.getSelected() changes only after a successful save, so previous is the last
		// accepted value.
		final String previous = group.getSelected();
		HashMap<String, String> params = CommonUtils.getBaseParams();
		// The common base params plus one entry, the group's key with the picked value.
		params.put(group.getKey(), value);
		String path = forDiscover ? "/v1-1/match/setCfg" : "/live/videopa/setCfg";
		HttpRestClient.postDefault(ApiUrls.getUrl(path), new RequestParams(params),
				new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						// A result of 1 means the server accepted the value.
						if (response.getResult() == 1) {
							group.setSelected(value);
							filterChanged = true;
						} else {
							// On a rejection the check returns to the old value and the server's
							// message is shown.
							restore(radioGroup, previous);
							CommonUtils.showToast(response.getMsg());
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						// A failed request rolls back the same way but shows a generic network
						// message.
						restore(radioGroup, previous);
						CommonUtils.showToast(R.string.fail_to_net);
					}
				});
	}

	/**
	 * Checks the button whose tag equals value; a null or unmatched value clears the whole group,
	 * so a group with no value at open goes back to unchecked.
	 */
	private static void restore(RadioGroup radioGroup, String value) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			View child = radioGroup.getChildAt(i);
			if (value != null && value.equals(child.getTag())) {
				((RadioButton) child).setChecked(true);
				return;
			}
		}
		radioGroup.clearCheck();
	}
}
