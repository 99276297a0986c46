/*
 * Shows a paged list of the users this account follows, loaded from /live/fans/follow_list into a
 * pull-to-refresh RecyclerView, with a mutual-follow icon on rows whose isfans flag is set. The
 * refresh and load-more listeners set the shared page counter and call requestFollowList. Its
 * callbacks stop the matching animation, roll page back on failure and pass rows to applyList,
 * which replaces or appends adapter data. showState switches between the list, an empty view and a
 * network error view, and the first load starts from loadDataIfNeeded once the view exists,
 * userVisible is set and no response has arrived yet.
 */
package com.lanlarex.qy.msg.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;

import app.util.CommonUtils;
import app.util.ImageLoader;

import app.route.AppRouter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.lanlarex.qy.base.view.scrollview.SmoothLinearLayoutManager;
import com.lanlarex.qy.bean.FollowFriends;
import com.lanlarex.qy.bean.http.FollowFriendsResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import refresh.RefreshHelper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class FollowFragment extends  BaseFragment {
    private View emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    /**
     * 1-based number of the page last requested; raised before a load-more and lowered again when
     * that load-more fails.
     */
    private int page = 1;
    private RecyclerView recyclerView = null;
    private FollowAdapter adapter;
    /**
     * Backing list shared with the adapter; the item click handler reads rows from it by position.
     */
    private List followList = new ArrayList<FollowFriends>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Set by either request callback so that loadDataIfNeeded stops auto-refreshing after the
     * first response.
     */
    private boolean hasLoaded;

    public class FollowAdapter extends BaseQuickAdapter<FollowFriends, BaseViewHolder> {

        public FollowAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final FollowFriends item) {
            // 头像
            ImageLoader.loadAvatar((ImageView) helper.getView(R.id.follow_and_fans_item_portrait), item.getAppface());
            // Hides the VIP frame when vip_type is null or empty.
            helper.setGone(R.id.my_vip_photo_frame, TextUtils.isEmpty(item.getVip_type()));
            // 昵称
            helper.setText(R.id.follow_and_fans_item_nickname, item.getNickname());
            // 年龄
            final TextView ageText = helper.getView(R.id.follow_and_fans_item_age);
            CommonUtils.setAgeText(ageText, item.getSex(), item.getAge());
            // 等级
            final TextView levelText = helper.getView(R.id.follow_and_fans_item_level);
            CommonUtils.setLevelText(levelText, item.getSex(), item.getWealthLevel(), item.getCharmLevel());
            // 签名
            helper.setText(R.id.follow_and_fans_item_sign, item.getIntro());
            // 状态: 0:普通1:粉丝
            final ImageView state = (ImageView) helper.getView(R.id.follow_and_fans_item_state);
            // isfans 0 hides the icon and any other value shows the mutual icon; both branches set
            // visibility because row views are reused for other items.
            if (item.getIsfans() == 0) {
                state.setVisibility(View.GONE);
            } else {
                state.setVisibility(View.VISIBLE);
                state.setImageResource(R.drawable.follow_fans_match);
            }
        }
    }

    // 请求关注列表
    private void requestFollowList() {
        Map params = CommonUtils.newParams();
        // Sends the page the caller set: 1 for a refresh, the raised value for a load-more.
        params.put("page", page + "");
        // 请求数据
        HttpRestClient.postDefault(ApiUrls.url("/live/fans/follow_list"), new RequestParams(params), new FlexibleJsonResponseHandler(FollowFriendsResponse.class) {
            @Override
            public void onSuccess(final HttpBaseResponse response) {
                hasLoaded = true;
                // page 1 means the request came from a refresh, so that animation is the one
                // stopped.
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                final FollowFriendsResponse result = (FollowFriendsResponse) response;
                // A failed result rolls a load-more page back, e.g. 3 to 2, so the next load-more
                // asks for 3 again; page 1 keeps its rows.
                if (response == null || response.getResult() != 1) {
                    if (page > 1) {
                        page--;
                    }
                    return;
                }

                // An empty or missing list marks no more data; only page 1 also switches to the
                // empty view, so later empty pages keep the rows shown.
                if (result.getData() == null || result.getData().getFollow_list() == null || result.getData().getFollow_list().size() <= 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    if (page == 1) {
                        showState(1);
                    }
                    return;
                }
                applyList(result.getData().getFollow_list());
            }

            @Override
            public void onFailure(final Throwable t) {
                hasLoaded = true;
                // Any failure switches to the network error view, whichever page was requested.
                showState(2);
                CommonUtils.toast(R.string.fail_to_net);
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                    // Only load-more pages are rolled back; page 1 stays 1.
                    page--;
                }
            }
        });
    }

    private void applyList(List subList) {
        // Page 1 shows the list and replaces all rows; later pages append to them.
        if (page == 1) {
            showState(0);
            adapter.replaceData(subList);
        } else {
            adapter.addData(subList);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // With a null parent the root gets no layout params from container.
        final View layout = inflater.inflate(R.layout.fragment_follow_layout, null);
        return layout;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the call to loadDataIfNeeded below, which checks it, and after super so
        // initViews can bind the views first.
        viewCreated = true;
        initViews(view);
        loadDataIfNeeded();
    }

    @Override
    public void loadDataIfNeeded() {
        // Needs the view, the inherited userVisible flag and no earlier response; hasLoaded turns
        // true only inside a request callback.
        if (viewCreated && userVisible && !hasLoaded) {
            RefreshHelper.autoRefresh(refreshLayout);
        }
    }

    private void initViews(final View view) {
        refreshLayout = view.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always starts again from page 1.
                page = 1;
                requestFollowList();
            }


        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request; the failure paths lower it again.
                page++;
                requestFollowList();
            }
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothLinearLayoutManager(getActivity()));

        adapter = new FollowAdapter(R.layout.follow_fans_item_layout, followList);
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 进入个人信息界面
                AppRouter.openUserInfo(getActivity(), Integer.valueOf(((FollowFriends)followList.get(position)).getUid()),((FollowFriends)followList.get(position)).getAppface());
            }
        });
        recyclerView.setAdapter(adapter);
        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyIcon = view.findViewById(R.id.empty_icon);
        emptyText = view.findViewById(R.id.empty_text);
        // The list starts visible with the empty view hidden.
        showState(0);
    }

    /**
     * 0 shows the list, 1 the empty-data view, 2 the network error view; other values change
     * nothing.
     */
    private void showState(int state) {
        if (state == 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyIcon.setImageResource(R.drawable.empty_follow);
            emptyText.setText(CommonUtils.getString(R.string.empty_data));
        } else if(state == 2){
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyIcon.setImageResource(R.drawable.empty_net);
            emptyText.setText(CommonUtils.getString(R.string.fail_to_net));
        }
    }
}
