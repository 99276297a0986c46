/*
 * Looks up a user by the number typed into a search field and shows the answer in a list, with an
 * empty-state layout whenever there is nothing to show. Pressing the keyboard's search action
 * posts the text as numid to the search endpoint. The response then swaps between the list and the
 * empty state and toggles the soft keyboard. Clearing the field returns to the empty state. The
 * view with id searchbtn hides the keyboard and closes the screen without searching.
 */
package com.lanlarex.qy.find.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.http.SearchResultResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.find.adapter.SearchResultAdapter;

import java.util.HashMap;

/**
 * 搜索用户
 */
public class SearchUserActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
	private TextView searchButton;
	private EditText inputView;
	private SearchResultAdapter resultAdapter;
	private ListView resultList;
	private RelativeLayout emptyView;
	private View divider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_search_user_layout);
		initViews();
		toggleKeyboard();
	}

	/**
	 * This toggles the keyboard rather than setting it: when the input method reports active it is
	 * hidden with HIDE_NOT_ALWAYS, otherwise it is forced open. It is called on create and after
	 * each successful response.
	 */
	private void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
		} else {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	public void initViews() {
		searchButton = (TextView) findViewById(R.id.searchbtn);
		inputView = (EditText) findViewById(R.id.input);
		inputView.setOnEditorActionListener(this);
		resultList = (ListView) findViewById(R.id.search_list);
		emptyView = (RelativeLayout) findViewById(R.id.search_null);
		divider = findViewById(R.id.view);

		searchButton.setOnClickListener(this);

		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only an empty field changes the views; typing new text leaves the old result in
				// place until the next search.
				if (inputView.getText().toString().length() < 1) {
					emptyView.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
				}
			}
		});

		// Focus goes to the field before onCreate toggles the keyboard, so typing lands in the
		// input.
		inputView.requestFocus();
	}

	public void searchUser(String num) {
		HashMap params = CommonUtils.createParams();
		params.put("numid", num);
		String url = ApiUrls.fullUrl("/user/search");

		HttpRestClient.postDefault(url, new RequestParams(params), new FlexibleJsonResponseHandler(SearchResultResponse.class) {
			@Override
			public void onSuccess(com.lanlarex.qy.common.net.HttpBaseResponse response) {
				toggleKeyboard();
				if (response.getResult() == 1) {
					SearchResultResponse res = (SearchResultResponse) response;
					// A success code with null data still counts as no result.
					if (res.getData() != null) {
						emptyView.setVisibility(View.GONE);
						resultList.setVisibility(View.VISIBLE);
						divider.setVisibility(View.VISIBLE);
						// A new adapter is built for each result, replacing any previous list.
						resultAdapter = new SearchResultAdapter(SearchUserActivity.this, res.getData());
						resultList.setAdapter(resultAdapter);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						resultList.setVisibility(View.GONE);
						divider.setVisibility(View.GONE);
					}
				} else {
					emptyView.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
					// Server-side errors show the empty state together with the server's message.
					CommonUtils.showToast(response.getMsg());
				}
			}


			@Override
			public void onFailure(Throwable e) {
				// Network failures only show a toast; the views and the keyboard keep their
				// current state.
				CommonUtils.showToast(R.string.fail_to_net);
			}

		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.searchbtn:
				CommonUtils.hideKeyboard(false, this, inputView);
				// The button hides the keyboard and closes the screen; it never starts a search.
				finish();
		}
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// Empty text is ignored, so no request is sent.
			if (!TextUtils.isEmpty(v.getText().toString())) {
				searchUser(v.getText().toString());
			}
		}
		// Returning true consumes every editor action, including actions other than search.
		return true;
	}

}
