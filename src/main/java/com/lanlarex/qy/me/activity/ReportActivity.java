/*
 * Lists report reasons fetched from the server and lets the user pick one and submit a report
 * against the user id passed in the "touid" extra. onCreate reads that id, builds the list with a
 * footer holding the report button, then requests the reasons. Tapping a row moves a single
 * selection flag between items. The report button opens a confirm dialog, and confirming posts the
 * chosen reason and closes the screen on success.
 */
package com.lanlarex.qy.me.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.ReportResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Report user activity
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {

	// Top bar
	private RelativeLayout topBack;
	private TextView topTitle;

	private ListView listView;
	private ReportAdapter adapter;
	/**
	 * Shared by the adapter, the item click listener and showReportDialog. Each ReportContent
	 * carries its own click flag, and selectedIndex (-1 until a row is picked) indexes into this
	 * list.
	 */
	private List<ReportResponse.ReportContent> reportItems = new ArrayList<>();
	private TextView reportButton;

	// Selected item index
	private int selectedIndex = -1;

	// User ID to report
	private String targetUid;

	/**
	 * Load report configuration
	 */
	public void loadReportConfig() {
		HashMap params = CommonUtils.newParams();
		// On result 1 with a non-empty list, the reasons are appended and the list is redrawn. A
		// null or empty list leaves the screen with only the footer. Any other result shows the
		// server's message.
		HttpRestClient.postDefault(ApiUrls.buildUrl("/user/reportCfg"),
				new RequestParams(params),
				new FlexibleJsonResponseHandler(ReportResponse.class) {
					@Override
					public void onFailure(Throwable error) {
						CommonUtils.toast(R.string.fail_to_net);
					}

					@Override
					public void onSuccess(HttpBaseResponse baseBean) {
						if (baseBean.getResult() == 1) {
							ReportResponse rp = (ReportResponse) baseBean;
							if (rp.getData() != null
									&& rp.getData().getList() != null
									&& rp.getData().getList().size() > 0) {
								reportItems.addAll(rp.getData().getList());
								adapter.notifyDataSetChanged();
							}
						} else {
							CommonUtils.toastText(baseBean.getMsg());
						}
					}
				});
	}

	public void initViews() {
		topTitle = (TextView) findViewById(R.id.top_title);

		topBack = (RelativeLayout) findViewById(R.id.top_back);
		topBack.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.report_list);

		// Report button layout
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.report_bottom_layout, null);
		reportButton = (TextView) footerView.findViewById(R.id.report_btn);
		reportButton.setOnClickListener(this);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footerView);
		adapter = new ReportAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((arg0, arg1, position, arg3) -> {
			// The footer row sits at position reportItems.size(), for example position 3 with
			// three reasons, so the bound check ignores it. Tapping the row that is already
			// selected changes nothing, so a choice can be moved but never cleared.
			if (selectedIndex != position && position < reportItems.size()) {
				reportItems.get(position).setClick(true);
				// Clearing the previous row's flag keeps at most one item marked, which is what
				// getView and showReportDialog rely on.
				if (selectedIndex >= 0) {
					reportItems.get(selectedIndex).setClick(false);
				}
				selectedIndex = position;
				adapter.notifyDataSetChanged();
			}
		});

		topTitle.setText(CommonUtils.getResString(R.string.report_title));
	}

	/**
	 * Show report dialog
	 */
	public void showReportDialog() {
		// Without this guard, reportItems.get(-1) would throw when nothing has been picked.
		if (selectedIndex < 0) {
			CommonUtils.toast(R.string.report_select_tips);
			return;
		}
		final ReportResponse.ReportContent ri = reportItems.get(selectedIndex);
		final ConfirmDialog reportDialog = new ConfirmDialog(this);
		reportDialog.setCanceledOnTouchOutside(true);
		reportDialog.setContent(CommonUtils.getResString(R.string.report_msg));
		reportDialog.setConfirmButton(CommonUtils.getResString(R.string.ok3),
		        v -> {
                    reportDialog.dismiss();
                    // The dialog is closed before the request starts, and the numeric rid is
                    // turned into a string by concatenation.
                    reportUser(ri.getRid() + "");
                });
		reportDialog.setCancelButton(CommonUtils.getResString(R.string.cancel),
		        v -> reportDialog.dismiss());
		reportDialog.show();
	}

	/**
	 * Submit report
	 * 
	 * @param id report reason id
	 */
	public void reportUser(String id) {
		loading();

		HashMap params = CommonUtils.newParams();
		params.put("rid", id);
		params.put("touid", targetUid);
		// is_black is always sent as "0" from this screen.
		params.put("is_black", "0");

		HttpRestClient.postDefault(ApiUrls.buildUrl("/user/add_report"),
				new RequestParams(params),
				new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
					@Override
					public void onFailure(Throwable error) {
						CommonUtils.toast(R.string.fail_to_net);
						dismissProgressDialog();
					}

					@Override
					public void onSuccess(HttpBaseResponse baseBean) {
						dismissProgressDialog();
						// Only a result of 1 closes the activity. Otherwise the user stays on the
						// screen with the selection kept and can retry.
						if (baseBean.getResult() == 1) {
							CommonUtils.toast(R.string.report_success);
							finish();
						} else {
							CommonUtils.toastText(baseBean.getMsg());
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.report_btn:
			showReportDialog();
			break;
		default:
			break;
		}

	}

	class ReportAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return reportItems.size();
		}

		@Override
		public Object getItem(int position) {
			return reportItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			// Reuses the recycled row and its tagged holder, so the three findViewById lookups
			// happen only when a row is first inflated.
			ViewHolder holder = null;
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = LayoutInflater.from(ReportActivity.this).inflate(
						R.layout.report_item_layout, null);
				holder.nameView = (TextView) contentView
						.findViewById(R.id.report_item_name);
				holder.choiceView = (ImageView) contentView
						.findViewById(R.id.report_item_choice);
				holder.lineView = (TextView) contentView
						.findViewById(R.id.report_item_line);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			ReportResponse.ReportContent rc = reportItems.get(position);
			holder.nameView.setText(rc.getName());
			// Both branches set the text colour and the icon, so a recycled row never keeps the
			// state of the item it showed before.
			if (rc.isClick()) {
				holder.nameView.setTextColor(getResources().getColor(R.color.black));
				holder.choiceView.setImageResource(R.drawable.choice_yes);
			} else {
				holder.choiceView.setImageResource(R.drawable.choice_no);
				holder.nameView.setTextColor(getResources().getColor(R.color.gray_99));
			}

			// The divider is hidden only under the last reason, because the footer follows
			// directly after it.
			if (position == reportItems.size() - 1) {
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
			}
			return contentView;
		}

		class ViewHolder {
			TextView nameView;
			ImageView choiceView;
			TextView lineView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);

		// Get user ID to report
		this.targetUid = getIntent().getStringExtra("touid");

		// initViews must run before loadReportConfig so that adapter exists when the response
		// callback calls notifyDataSetChanged.
		initViews();
		loadReportConfig();
	}

}
