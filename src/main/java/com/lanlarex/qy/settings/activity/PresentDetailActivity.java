/*
 * Shows a paged list of records fetched from "/account/convert_list" and loads more as the user
 * scrolls. onCreate binds the views and the adapter, then requests page 1. Each response appends
 * to presentList, which the adapter also reads, then refreshes the adapter. An empty first page
 * switches to the empty layout, and an empty later page marks the end. Scrolling to the last row
 * while idle bumps page and requests again; a failed request rolls page back.
 */
package com.lanlarex.qy.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.http.PresentDetailResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.settings.adapter.PresentDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * PresentDetailActivity 提现详情
 */
public class PresentDetailActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private LinearLayout emptyLayout;
    private LinearLayout titleLayout;
    private View titleLine;
    private RelativeLayout backButton;
    private TextView titleText;
    private PresentDetailAdapter adapter;

    /**
     * Starts at 1. The scroll listener increments it before requesting, and an error or failure on
     * a page above 1 decrements it again.
     */
    private int page = 1;
    /**
     * Set only when a page after the first comes back empty. Once set it stops further scroll
     * loads, and nothing here resets it.
     */
    private boolean isLastPage = false;
    /**
     * The adapter holds this same list instance, so adding to it and calling notifyDataSetChanged
     * updates the rows. Reassigning the field would detach it from the adapter.
     */
    private ArrayList presentList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_present_detail_layout);
        initViews();
        // Runs after initViews because the response handler uses adapter and the layout fields set
        // there.
        requestPresentList();
    }

    private void requestPresentList() {
        loading();

        HashMap params = CommonUtils.getBaseParams();
        // The page goes out as text, for example "2" for the second request.
        params.put("page", page + "");
        HttpRestClient.postDefault(ApiUrls.buildUrl("/account/convert_list"), new RequestParams(params), new FlexibleJsonResponseHandler(PresentDetailResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                dismissProgressDialog();
                // Only result 1 is handled as data; any other result shows the server's message
                // instead.
                if (httpBaseResponse.getResult() == 1) {
                    PresentDetailResponse presentDetailResponse = (PresentDetailResponse) httpBaseResponse;
                    if (presentDetailResponse.getData() != null) {
                        if (presentDetailResponse.getData().getList().size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            titleLine.setVisibility(View.VISIBLE);
                            // Page 1 replaces the list contents, and later pages append to it.
                            if (page == 1) {
                                presentList.clear();
                            }
                            presentList.addAll(presentDetailResponse.getData().getList());
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page 1 means there are no records at all. An empty later
                            // page just means the end was reached.
                            if (page == 1) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                titleLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.GONE);
                                titleLine.setVisibility(View.GONE);
                            } else {
                                isLastPage = true;
                            }
                        }
                    }
                } else {
                    CommonUtils.showMessage(httpBaseResponse.getMsg());
                    // Rolling back lets the next scroll retry the same page. For example, a failed
                    // page 3 request leaves page at 2, so the next scroll asks for 3 again; page 1
                    // stays at 1.
                    if (page > 1) page--;
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net);
                if (page > 1) page--;
            }
        });
    }

    private void initViews() {
        backButton = (RelativeLayout) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        titleText.setText(CommonUtils.getString(R.string.present_detail_title));

        listView = (ListView) findViewById(R.id.present_detail_list);
        emptyLayout = (LinearLayout) findViewById(R.id.no_content);
        titleLayout = (LinearLayout) findViewById(R.id.present_detail_title);
        titleLine = findViewById(R.id.present_detail_title_line);

        backButton.setOnClickListener(this);


        adapter = new PresentDetailAdapter(this, presentList);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isLastPage) {
                        // Loads more only when scrolling has stopped and the adapter's final row
                        // is on screen.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            page++;
                            requestPresentList();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // Hands RESULT_OK with an empty intent back to the caller before closing.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
    }
}
