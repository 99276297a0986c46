/*
 * Shows a paged list fetched from the my_list match endpoint, where pull-to-refresh reloads page
 * one and load-more asks for the next page. Both gestures set the shared page counter and call
 * requestData. Its callbacks end the matching refresh or load animation, roll the counter back on
 * failure, and pass good data to handleData. handleData replaces the list on page one, appends on
 * later pages, and uses the no-more-data footer to mark an empty page. Tapping an item of type 0
 * opens that user's profile.
 */
package com.lanlarex.qy.find.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.scrollview.SmoothLinearLayoutManager;
import com.lanlarex.qy.bean.RecommendUser;
import com.lanlarex.qy.bean.http.MyRelevantResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.find.adapter.FindChildAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.route.AppRouter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class MyRelevantActivity extends BaseActivity implements View.OnClickListener {

	private SmartRefreshLayout refreshLayout;//下拉刷新加载更多封装
	private RecyclerView recyclerView = null;
	private FindChildAdapter adapter;
	/**
	 * Backing list handed to the adapter; item clicks read from it by position.
	 */
	private List dataList = new ArrayList();
	/**
	 * One-based page number of the latest request; refresh resets it to 1 and load-more raises it
	 * before asking.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_relevant_layout);
		initViews();
		requestData();
	}

	public void initViews() {
		TextView topTitle = (TextView) this.findViewById(R.id.top_title);
		topTitle.setText(CommonUtils.getString(R.string.with_me));
		View topBack = this.findViewById(R.id.top_back);
		topBack.setOnClickListener(this);

		refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				page = 1;
				requestData();
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				page++;
				requestData();
			}
		});


		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new SmoothLinearLayoutManager(this));
		adapter = new FindChildAdapter(dataList);
		adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Only items of type 0 are treated as users; the uid string goes through
				// Integer.parseInt, so a non-numeric uid throws.
				MultiItemEntity mie = (MultiItemEntity) dataList.get(position);
				if (mie.getItemType() == 0) {
					RecommendUser u = (RecommendUser) mie;
					AppRouter.openUserInfo(MyRelevantActivity.this, Integer.parseInt(u.getUid()), u.getAppface());
				}
			}
		});
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.top_back:
				this.finish();
				break;
		}
	}

	private void handleData(MyRelevantResponse.MyRelevantData data) {
		// Clearing on page one drops stale rows even when the new page turns out to be empty.
		if (page == 1) {
			dataList.clear();
		}
		if (data != null && data.getList() != null && data.getList().size() > 0) {
			// A non-empty page re-enables load-more in case an earlier empty page had switched it
			// off.
			refreshLayout.resetNoMoreData();
			if (page == 1) {
				adapter.replaceData(data.getList());
			} else {
				adapter.addData(data.getList());
			}
		} else {
			refreshLayout.finishLoadMoreWithNoMoreData();
			if (page == 1) {
				// An empty first page still redraws the list so the cleared rows disappear.
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void requestData() {
		HashMap params = CommonUtils.createParams();
		// The page number is sent as a string parameter.
		params.put("page", "" + page);
		HttpRestClient.postDefault(ApiUrls.fullUrl("/v1-1/match/my_list"), new RequestParams(params),
				new FlexibleJsonResponseHandler(MyRelevantResponse.class) {
					@Override
					public void onFailure(Throwable e) {
						CommonUtils.showToast(R.string.fail_to_net);
						// Page one keeps its number, but later pages roll back so the next
						// load-more asks for the same page again; for example, page 3 advancing to
						// 4 and failing returns to 3.
						if (page == 1) {
							refreshLayout.finishRefresh();
						} else {
							page--;
							refreshLayout.finishLoadMore();
						}
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						// The refresh or load animation is finished before the result code is
						// checked, so it also stops on server errors.
						if (page == 1) {
							refreshLayout.finishRefresh();
						} else {
							refreshLayout.finishLoadMore();
						}
						MyRelevantResponse res = (MyRelevantResponse) response;
						if (response.getResult() == 1) {
							handleData(res.getData());
						} else {
							// A server-side error rolls back only a later page, so the counter
							// never drops below 1.
							if (page > 1) page--;
							CommonUtils.showToast(response.getMsg());
						}
					}
				});
	}

}
