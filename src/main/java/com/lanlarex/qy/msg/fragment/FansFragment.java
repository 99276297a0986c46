/*
 * Shows a paged list of the user's fans from the /live/fans/fans_list endpoint in a
 * pull-to-refresh RecyclerView, and lets the user follow a fan back from its row. The refresh and
 * load-more listeners set the shared page counter and call requestFansList. Its callbacks stop the
 * matching animation, roll page back on failure and pass rows to applyList, which replaces or
 * appends adapter data. showState switches between the list, an empty view and a network error
 * view. The first load starts from loadDataIfNeeded once the view exists, the inherited
 * userVisible flag is set and no response has arrived yet, while follow posts to /live/fans/follow
 * and redraws one row.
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
import com.lanlarex.qy.bean.FansFriends;
import com.lanlarex.qy.bean.http.FansFriendsResponse;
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

public class FansFragment extends  BaseFragment {

    private View emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    /**
     * 1-based number of the page last requested; it is raised before a load-more request and
     * lowered again when that request fails, and the callbacks read it to decide between refresh
     * and load-more handling.
     */
    private int page = 1;
    private RecyclerView recyclerView = null;
    private FansAdapter adapter;
    /**
     * Given to the adapter as its data list; the item click handler reads rows from it by
     * position.
     */
    private List fansList = new ArrayList<FansFriends>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Set by either request callback, so loadDataIfNeeded starts no further automatic refresh
     * after the first response.
     */
    private boolean hasLoaded;

    public class FansAdapter extends BaseQuickAdapter<FansFriends, BaseViewHolder> {

        public FansAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        /**
         * Binds one fan row; it runs again for the same row after notifyItemChanged, which is how
         * a successful follow swaps the icon.
         */
        @Override
        protected void convert(final BaseViewHolder helper, final FansFriends item) {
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
            // 状态: 0:加关注1:互相关注
            final ImageView state = (ImageView) helper.getView(R.id.follow_and_fans_item_state);
            state.setVisibility(View.VISIBLE);
            // follow 0 shows the add icon; any other value shows the mutual-follow icon.
            if (item.getFollow() == 0) {
                state.setImageResource(R.drawable.follow_fans_add);
            } else {
                state.setImageResource(R.drawable.follow_fans_match);
            }
            state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 尚未关注时才发起关注
                    if (item.getFollow() == 0) {
                        // The position is read at click time, not bind time, so it is the row's
                        // current place in the adapter.
                        follow(item, helper.getAdapterPosition());
                    }
                }
            });
        }
    }

    // 关注
    private void follow(final FansFriends fansFriends, final int position) {
        // Posts the fan's uid as follow_uid; position is the adapter row to redraw on success.
        final Map params = CommonUtils.newParams();
        params.put("follow_uid", String.valueOf(fansFriends.getUid()));
        HttpRestClient.postDefault(ApiUrls.url("/live/fans/follow"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(final Throwable t) {
                CommonUtils.toast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(final HttpBaseResponse response) {
                // Only result 1 counts as success; a failed non-null response shows the server
                // message, and a null response shows nothing.
                if (response == null || response.getResult() != 1) {
                    if (response != null) {
                        CommonUtils.toastMessage(response.getMsg());
                    }
                    return;
                }

                // The item is changed in place and its row redrawn, so it shows the mutual icon
                // and later taps do nothing, since the click handler only calls follow while
                // follow is 0.
                fansFriends.setFollow(1);
                adapter.notifyItemChanged(position);
            }
        });
    }

    // 请求粉丝列表
    private void requestFansList() {
        // Sends whatever page the caller set first: 1 for a refresh, the raised value for a
        // load-more.
        Map params = CommonUtils.newParams();
        params.put("page", page + "");
        // 请求数据
        HttpRestClient.postDefault(ApiUrls.url("/live/fans/fans_list"), new RequestParams(params), new FlexibleJsonResponseHandler(FansFriendsResponse.class) {
            @Override
            public void onSuccess(final HttpBaseResponse response) {
                hasLoaded = true;
                // The animation to stop is chosen by page, because page 1 means the request came
                // from a refresh.
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                final FansFriendsResponse result = (FansFriendsResponse) response;
                // On a failed result a load-more page is rolled back, e.g. page 3 returns to 2 so
                // the next load-more asks for 3 again; on page 1 the current rows stay as they
                // are.
                if (response == null || response.getResult() != 1) {
                    if (page > 1) {
                        page--;
                    }
                    return;
                }

                // A missing or empty list ends paging with no-more-data; only on page 1 does it
                // also show the empty view, so an empty later page leaves the loaded rows on
                // screen.
                if (result.getData() == null || result.getData().getFans_list() == null || result.getData().getFans_list().size() <= 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    if (page == 1) {
                        showState(1);
                    }
                    return;
                }
                applyList(result.getData().getFans_list());
            }

            @Override
            public void onFailure(final Throwable t) {
                hasLoaded = true;
                // Any failure shows the network error view, on page 1 and on later pages alike.
                showState(2);
                CommonUtils.toast(R.string.fail_to_net);
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                    // Only load-more pages are stepped back; page 1 stays 1.
                    page--;
                }
            }
        });
    }

    /**
     * Page 1 brings the list back into view and replaces all rows; later pages append after the
     * existing rows.
     */
    private void applyList(List subList) {
        if (page == 1) {
            showState(0);
            adapter.replaceData(subList);
        } else {
            adapter.addData(subList);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // With a null parent the root is inflated without layout params from container.
        final View layout = inflater.inflate(R.layout.fragment_follow_layout, null);
        return layout;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before loadDataIfNeeded runs below, which checks it; initViews runs first so
        // refreshLayout exists when the refresh starts.
        viewCreated = true;
        initViews(view);
        loadDataIfNeeded();
    }

    @Override
    public void loadDataIfNeeded() {
        // Needs the view, the inherited userVisible flag and no earlier response; since hasLoaded
        // turns true only inside a callback, a request still in flight does not block this check.
        if (viewCreated && userVisible && !hasLoaded) {
            RefreshHelper.autoRefresh(refreshLayout);
        }
    }

    private void initViews(final View view) {
        refreshLayout = view.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1.
                page = 1;
                requestFansList();
            }


        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page is raised before the request, and the failure paths lower it again.
                page++;
                requestFansList();
            }
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothLinearLayoutManager(getActivity()));

        adapter = new FansAdapter(R.layout.follow_fans_item_layout, fansList);
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 进入个人信息界面
                AppRouter.openUserInfo(getActivity(), Integer.valueOf(((FansFriends)fansList.get(position)).getUid()),((FansFriends)fansList.get(position)).getAppface());
            }
        });
        recyclerView.setAdapter(adapter);
        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyIcon = view.findViewById(R.id.empty_icon);
        emptyText = view.findViewById(R.id.empty_text);
        // Starts with the list shown and the empty view hidden until a response arrives.
        showState(0);
    }

    /**
     * state 0 shows the list, 1 the empty-data view and 2 the network error view; any other value
     * changes nothing.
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
