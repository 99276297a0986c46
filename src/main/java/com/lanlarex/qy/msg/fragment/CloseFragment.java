/*
 * Shows a paged list of close friends fetched from the sweet_friend endpoint, with
 * pull-to-refresh, load-more and a switchable sort. Refresh, load-more and a sort change all set
 * page and then call requestFriends. Its callbacks drop any response that does not come from the
 * latest request. Otherwise they replace or append rows through CloseAdapter, or switch to an
 * empty or network-error view. The first load starts from loadDataIfNeeded once the view is built,
 * visible and not yet loaded.
 */
package com.lanlarex.qy.msg.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;

import app.util.CommonUtils;
import app.util.ImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.lanlarex.qy.base.view.scrollview.SmoothLinearLayoutManager;
import com.lanlarex.qy.bean.CloseFriends;
import com.lanlarex.qy.bean.http.CloseFriendsRespone;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.route.AppRouter;
import refresh.RefreshHelper;
import ui.DisplayUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class CloseFragment extends BaseFragment {

    /**
     * Set by any current response, success or failure, so loadDataIfNeeded stops starting
     * automatic refreshes once a response has been handled.
     */
    private boolean hasLoaded;
    private SmartRefreshLayout refreshLayout;
    private CloseAdapter closeAdapter;
    /**
     * Starts at 1. It is reset to 1 on refresh and on a sort change, and increased before each
     * further load. Each request keeps the page it was sent for, and only the latest request's
     * response is applied.
     */
    private int page = 1;//分页
    /**
     * Counts the requests sent. Each callback compares its own number with this one and ignores
     * itself when a newer request has gone out.
     */
    private int requestSeq;
    /**
     * When false, requests add sort=activetime; when true, no sort parameter is sent.
     */
    private boolean defaultSort = true;//默认排序

    private View emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;

    private RecyclerView recyclerView = null;

    /**
     * This list is handed to the adapter, and the item click handler indexes it by adapter
     * position, so it must stay the adapter's backing list.
     */
    private List<CloseFriends> friends = new ArrayList<>();

    /**
     * Page 1 hides the empty view and replaces all rows; any later page appends to the rows
     * already shown.
     */
    private void showFriends(List<CloseFriends> fls) {
        if (page == 1) {
            showEmptyState(0);
            closeAdapter.replaceData(fls);
        } else {
            closeAdapter.addData(fls);
        }
    }

    private void requestFriends() {
        Map<String, String> params = CommonUtils.createParamMap();
        params.put("page", "" + page);
        if (!defaultSort) {
            params.put("sort", "activetime");
        }
        RequestParams requestParams = new RequestParams(params);
        // Page and sequence are captured now because the fields may change before the response
        // arrives. For example, a refresh sets page back to 1 while a page-3 load is still
        // pending.
        final int reqPage = page;
        final int seq = ++requestSeq;
        HttpRestClient.postDefault(ApiUrls.url("/v1-1/match/sweet_friend"),
                requestParams, new FlexibleJsonResponseHandler(CloseFriendsRespone.class) {

                    @Override
                    public void onFailure(Throwable error) {
                        // A superseded request only closes the load-more footer, and only if it
                        // was itself a load-more; its page and views are left to the newer
                        // request.
                        if (seq != requestSeq) {
                            if (reqPage != 1) {
                                refreshLayout.finishLoadMore();
                            }
                            return;
                        }
                        // Rolls the page back so the next load-more asks for the same page again:
                        // a failed page 3 leaves page at 2, and the next onLoadMore raises it to
                        // 3.
                        if (reqPage > 1) {
                            page = reqPage - 1;
                        }
                        hasLoaded = true;
                        showEmptyState(2);
                        CommonUtils.showToast(R.string.fail_to_net);

                        // Page 1 came from a refresh, so the refresh header is closed; later pages
                        // came from load-more, so the footer is closed.
                        if (reqPage == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (seq != requestSeq) {
                            if (reqPage != 1) {
                                refreshLayout.finishLoadMore();
                            }
                            return;
                        }
                        hasLoaded = true;
                        if (reqPage == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        CloseFriendsRespone myFollowRespone = (CloseFriendsRespone) response;
                        // Rows are shown only when result is 1; any other result just leaves the
                        // header or footer closed above.
                        if (response != null && response.getResult() == 1) {
                            if (myFollowRespone.getData() != null
                                    && myFollowRespone.getData().getCloseFriendsList() != null
                                    && myFollowRespone.getData().getCloseFriendsList().size() > 0) {
                                List<CloseFriends> closeFriends = myFollowRespone.getData().getCloseFriendsList();
                                showFriends(closeFriends);
                            } else {
                                // An empty or missing list marks the end of paging, and on page 1
                                // it also shows the empty-data view.
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                if (reqPage == 1) {
                                    showEmptyState(1);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Builds all views and listeners. It must run before showEmptyState or any request callback,
     * since those touch the views it assigns.
     */
    private void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh always restarts from the first page, while load-more raises page before
                // requesting.
                page = 1;
                requestFriends();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                requestFriends();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothLinearLayoutManager(getActivity()));

        closeAdapter = new CloseAdapter(friends);
        closeAdapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppRouter.openUserInfo(getActivity(), friends.get(position).getUid(), friends.get(position).getAppface());
            }
        });
        recyclerView.setAdapter(closeAdapter);

        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyIcon = (ImageView) view.findViewById(R.id.empty_icon);
        emptyText = (TextView) view.findViewById(R.id.empty_text);

        showEmptyState(0);
    }

    /**
     * 0 shows the list, 1 shows the empty-data icon and text, and 2 shows the network-failure icon
     * and text; other values change nothing.
     */
    private void showEmptyState(int type) {
        if (type == 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            emptyIcon.setImageResource(R.drawable.empty_follow);
            emptyText.setText(CommonUtils.getString(R.string.empty_data));
        } else if (type == 2) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            emptyIcon.setImageResource(R.drawable.empty_net);
            emptyText.setText(CommonUtils.getString(R.string.fail_to_net));
        }
    }

    @Override
    public void loadDataIfNeeded() {
        // Needs the view built, the fragment visible to the user and no response handled yet. The
        // refresh goes through refreshLayout, which initViews must already have set.
        if (isViewCreated && isVisibleToUser && !hasLoaded) {
            RefreshHelper.autoRefresh(refreshLayout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is set before loadDataIfNeeded checks it, and initViews runs first so
        // refreshLayout exists when the refresh starts.
        isViewCreated = true;
        initViews(view);
        loadDataIfNeeded();
    }

    public boolean isDefaultSort() {
        return defaultSort;
    }

    /**
     * A sort change restarts paging at page 1 and requests at once, so a successful non-empty
     * response replaces the shown rows. It needs initViews to have run, because the callbacks use
     * refreshLayout.
     */
    public void setDefaultSort(boolean defaultSort) {
        this.defaultSort = defaultSort;

        page = 1;
        requestFriends();
    }

    public class CloseAdapter extends BaseQuickAdapter<CloseFriends, BaseViewHolder> {

        public CloseAdapter(List<CloseFriends> data) {
            super(R.layout.item_close_friend, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CloseFriends item) {
            // The cast needs the icon's parent to be a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) helper.getView(R.id.close_friend_list_item_icon).getLayoutParams();
            // Without a vip type the icon is 46dp and the vip frame is hidden; with one, the icon
            // is 42dp and the frame is shown.
            if (TextUtils.isEmpty(item.getVip_type())) {
                lp.width = DisplayUtils.dipToPixels(getContext(), 46f);
                lp.height = DisplayUtils.dipToPixels(getContext(), 46f);
                helper.setGone(R.id.my_vip_photo_frame, true);
            } else {
                lp.width = DisplayUtils.dipToPixels(getContext(), 42f);
                lp.height = DisplayUtils.dipToPixels(getContext(), 42f);

                helper.setGone(R.id.my_vip_photo_frame, false);
            }

            ImageLoader.load((ImageView) helper.getView(R.id.close_friend_list_item_icon),
                    item.getAppface());
            helper.setText(R.id.close_friend_list_item_nickname, item.getNickname())
                    .setText(R.id.close_friend_list_item_qingmidu, item.getSweetLevel() + "");

            CommonUtils.setAgeText((TextView) helper.getView(R.id.close_friend_list_item_ageeee),
                    item.getSex(), item.getAge());
            CommonUtils.setGradeText((TextView) helper.getView(R.id.close_friend_list_item_grade),
                    item.getSex(), item.getWealthLevel(), item.getCharmLevel());

            TextView tv = (TextView) helper.getView(R.id.close_friend_list_item_cardtime);
            tv.setText(item.getBeforeSecond());
            // An online value of 0 colours the time text gray, and any other value colours it
            // green.
            if (item.getOnline() == 0) {
                //离线
                tv.setTextColor(getContext().getResources().getColor(R.color.gray_99));
            } else {
                tv.setTextColor(getContext().getResources().getColor(R.color.color_04da64));
            }
        }
    }
}
