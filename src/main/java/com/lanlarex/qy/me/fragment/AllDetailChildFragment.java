/*
 * Shows one paged list of wallet records inside a pull-to-refresh layout, with the type argument
 * choosing both the request and how rows render. newInstance stores the type; onViewCreated builds
 * the views, maps "cash" to /user/totalcash and any other type to /user/wallet_record, then asks
 * loadDataIfReady to start loading. Refresh resets page to 1 and load-more increments it; both
 * call requestData, whose callback finishes the matching spinner and hands rows to showData, which
 * replaces or appends them in the inner adapter.
 */
package com.lanlarex.qy.me.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.lanlarex.qy.base.view.scrollview.SmoothLinearLayoutManager;
import com.lanlarex.qy.bean.http.RecordDetailsResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.find.activity.SearchUserActivity;

import base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import refresh.RefreshHelper;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class AllDetailChildFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Host activity, held weakly and used for the layout manager context, text colors and
     * launching search.
     */
    private WeakReference activityRef;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set after the first response, success or failure, so loadDataIfReady starts a load only
     * once.
     */
    private boolean loaded;
    /**
     * One-based page number sent with each request.
     */
    private int page = 1;
    private RecyclerView recyclerView = null;
    private AllDetailChildAdapter adapter;
    /**
     * Initial backing list handed to the adapter.
     */
    private List dataList = new ArrayList<>();
    private String type ,apiPath;


    private void showData(List<RecordDetailsResponse.RecordDetails> detailsList){
        // A null response list is treated as an empty page.
        if (detailsList == null) {
            detailsList = new ArrayList<>();
        }

        // Cash records always stop load-more after one response, as does an empty page; e.g. page
        // 3 returning no rows ends paging.
        if("cash".equals(type) || detailsList.size() <= 0) {
            refreshLayout.finishLoadMoreWithNoMoreData(); // 没有数据
        } else {
            refreshLayout.setNoMoreData(false);
        }
        // Page 1 replaces the list, so a refresh discards earlier pages; later pages are appended.
        if(page == 1) {
            adapter.replaceData(detailsList);
        } else {
            adapter.addData(detailsList);
        }
    }

    private void requestData(){
        // Base parameters from CommonUtils plus the page and type; type is sent to both endpoints.
        HashMap<String, String> params = CommonUtils.createParams();
        params.put("page", "" + (page));
        params.put("type", type);
        HttpRestClient.request(ApiUrls.buildUrl(apiPath)
                , new RequestParams(params), new FlexibleJsonResponseHandler(RecordDetailsResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response1) {
                        // The spinner is finished by page before the result is checked, so a
                        // result other than 1 still ends the refresh or load-more and only shows
                        // the server message.
                        loaded = true;
                        if (page == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        RecordDetailsResponse recordDetailsResponse = (RecordDetailsResponse) response1;
                        if (response1.getResult() == 1){
                            showData(recordDetailsResponse.getData());
                        }else {
                            CommonUtils.showMessage(response1.getMsg());
                        }
                    }
                    @Override
                    public void onFailure(Throwable throwable) {
                        loaded = true;
                        CommonUtils.showMessageRes(R.string.fail_to_net);
                        if (page == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            // Rolls back the load-more increment, e.g. a failed page 3 leaves page
                            // 2, so the next load-more asks for page 3 again.
                            page--;
                            refreshLayout.finishLoadMore();
                        }
                    }
        });
    }

    private void initViews(View view){
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                requestData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Advances before requesting; onFailure undoes this if the request fails.
                page++;
                requestData();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothLinearLayoutManager((Context) activityRef.get()));
        adapter = new AllDetailChildAdapter(dataList);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.home_top_search).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must precede initViews, which reads activityRef for the layout manager context.
        activityRef = new WeakReference<>(getActivity());
        initViews(view);
        // viewCreated is an inherited flag that, with userVisible, gates loadDataIfReady.
        viewCreated = true;
        Bundle arg = getArguments();
        // Without arguments, type and apiPath stay null and no load is started here.
        if (null != arg) {
            type = arg.getString("type");
            if ("cash".equals(type)) {
                apiPath = "/user/totalcash";
            } else {
                apiPath = "/user/wallet_record";
            }
            loadDataIfReady();
        }
    }

    public static AllDetailChildFragment newInstance(String type){
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        AllDetailChildFragment fragment = new AllDetailChildFragment();
        fragment.setArguments(bundle);
        return  fragment;
    }

    @Override
    public void loadDataIfReady(){
        // Starts the first load through RefreshHelper only when the view exists, the page is
        // visible and nothing has been loaded yet.
        if (viewCreated && userVisible && !loaded) {
            RefreshHelper.autoRefresh(refreshLayout);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
            case R.id.home_top_search:
                // Opens user search from the host activity.
                intent = new Intent((Context) activityRef.get(), SearchUserActivity.class);
                ((Activity) activityRef.get()).startActivity(intent);
                break;
        }
    }

    /**
     * Binds each record using the fragment's type and activityRef, which is why it is an inner
     * class rather than a static one.
     */
    private class AllDetailChildAdapter extends BaseQuickAdapter<RecordDetailsResponse.RecordDetails,AllDetailHolder> {

        AllDetailChildAdapter(List<RecordDetailsResponse.RecordDetails> data) {
            super(R.layout.all_detail_item_layout,data);
        }

        @Override
        protected void convert(AllDetailHolder helper, RecordDetailsResponse.RecordDetails item) {
            StringBuilder stringBuilder = new StringBuilder();
            // Cash rows show only the date and a combined bean/gold amount. Zero gold gives the
            // bean amount with its label (also when both are zero); zero bean gives gold only;
            // negative gold prints bean then gold, whose minus sign separates them, e.g. 5 and -3
            // give "5<bean>-3<gold>"; positive gold inserts "+", e.g. "5<bean>+3<gold>".
            if("cash".equals(type)) {
                helper.msgView.setVisibility(View.GONE);
                helper.timeView.setVisibility(View.GONE);
                helper.cashView.setVisibility(View.VISIBLE);
                helper.cashView.setText(item.getYmd());
                if(item.getGold() == 0){
                    stringBuilder.append(item.getBean());
                    stringBuilder.append(CommonUtils.getString(R.string.app_bean));
                }else {
                    if (item.getBean() == 0){
                        stringBuilder.append(item.getGold());
                        stringBuilder.append(CommonUtils.getString(R.string.app_gold));
                    }else {
                        if (item.getGold() < 0){
                            stringBuilder.append(item.getBean());
                            stringBuilder.append(CommonUtils.getString(R.string.app_bean));
                            stringBuilder.append(item.getGold());
                            stringBuilder.append(CommonUtils.getString(R.string.app_gold));
                        }else {
                            stringBuilder.append(item.getBean());
                            stringBuilder.append(CommonUtils.getString(R.string.app_bean));
                            stringBuilder.append("+");
                            stringBuilder.append(item.getGold());
                            stringBuilder.append(CommonUtils.getString(R.string.app_gold));
                        }
                    }
                }
            }else {
                helper.msgView.setVisibility(View.VISIBLE);
                helper.timeView.setVisibility(View.VISIBLE);
                helper.cashView.setVisibility(View.GONE);

                helper.msgView.setText(item.getMsg());
                helper.timeView.setText(item.getTimeline());

                int coin = item.getCoin();
                TextView valueView = helper.getView(R.id.all_detail_item_value);
                // Nonzero coins get a sign cue: positive adds "+" and the f7c46c color, negative
                // keeps its own minus and uses the dark color; e.g. coin 10 with type 1 gives
                // "+10" plus the coin label. A zero coin adds no number, leaving only the unit
                // label.
                if (coin != 0) {
                    if (coin > 0) {
                        stringBuilder.append("+");
                        valueView.setTextColor(((Activity) activityRef.get()).getResources().getColor(R.color.color_f7c46c));
                    } else {
                        valueView.setTextColor(((Activity) activityRef.get()).getResources().getColor(R.color.black_light_333333));
                    }
                    stringBuilder.append(item.getCoin());
                }
                // Coin types 1, 2 and 3 append the coin, bean or gold label; any other type
                // appends none.
                if (item.getCoin_type() == 1){
                    stringBuilder.append(CommonUtils.getString(R.string.app_coin));
                }else if (item.getCoin_type() == 2){
                    stringBuilder.append(CommonUtils.getString(R.string.app_bean));
                }else if (item.getCoin_type() == 3){
                    stringBuilder.append(CommonUtils.getString(R.string.app_gold));
                }
            }
            helper.valueView.setText(stringBuilder.toString());
        }
    }

    /**
     * Looks up the four text views once per holder so convert can set them directly; valueView is
     * the same view convert also fetches by id.
     */
    public static class AllDetailHolder extends BaseViewHolder {
        TextView msgView,timeView,cashView,valueView;
        public AllDetailHolder(View view) {
            super(view);
            msgView = (TextView) view.findViewById(R.id.all_detail_item_msg);
            timeView = (TextView) view.findViewById(R.id.all_detail_item_record_time);
            cashView = (TextView) view.findViewById(R.id.all_detail_item_cash);
            valueView = (TextView) view.findViewById(R.id.all_detail_item_value);
        }
    }
}
