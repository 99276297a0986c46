/*
 * Shows one user's posts as a page inside a header pager. With isFeed above zero it shows a
 * RecyclerView in a SmartRefreshLayout that loads /feed/dynamic/fuserlist page by page; with zero
 * it shows a scroll view holding an empty-state message. Other screens change rows through
 * removeDynamicAt, updateDynamicAt and an EventBus event. checkEmpty drops to empty mode once the
 * list has no rows, and onDynamicPosted returns to feed mode and reloads page 1. pageNo is shared
 * by the load-more listener and the response handlers.
 */
package com.lanlarex.qy.me.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.vicq.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.lanlarex.qy.bean.dynamic.Dynamic;
import com.lanlarex.qy.bean.http.dynamic.DynamicListResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.base.view.viewpager.headerviewpager.HeaderPagerFragment;
import com.lanlarex.qy.dynamic.adapter.DynamicListAdapter;
import com.lanlarex.qy.main.bean.EventDyamicBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import session.UserSession;

import app.route.AppRouter;

import org.greenrobot.eventbus.ThreadMode;

public class UserDynamicFragment extends HeaderPagerFragment {

    private WeakReference activityRef;
    private RecyclerView listView;
    private DynamicListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Passed to each adapter built in setupList as its starting data.
     */
    private List dynamicList = new ArrayList();
    /**
     * 1-based page to request; 1 means the response replaces the rows instead of appending them.
     */
    private int pageNo = 1;
    private String toUid;
    private ScrollView scrollView;
    private TextView emptyText;
    private View rootView;

    /**
     * A post is removed only when the item now at pos has the same id as the deleted item, so a
     * stale position is not removed. The empty check runs in every case.
     */
    public void removeDynamicAt(int pos, Dynamic deletedItem) {
        if (deletedItem != null) {
            if (adapter != null) {
                Dynamic atPos = (Dynamic) adapter.getItem(pos);
                if (atPos != null && atPos.getDynamic_id().equals(deletedItem.getDynamic_id())) {
                    adapter.remove(pos);
                }
            }
        }
        checkEmpty();
    }

    /**
     * Above zero selects list mode and zero selects empty mode; getScrollTarget and setupList both
     * read it.
     */
    private int isFeed;

    /**
     * Copies only the like flag, like count, gift count and comment count onto the row already at
     * pos and redraws that row; a null newItem or no adapter does nothing.
     */
    public void updateDynamicAt(int pos, Dynamic newItem) {
        if (newItem == null) return;
        if (adapter != null) {
            Dynamic oldItem = (Dynamic) adapter.getItem(pos);
            if (oldItem != null) {
                oldItem.setZanflg(newItem.getZanflg());
                oldItem.setZannum(newItem.getZannum());
                oldItem.setGiftnum(newItem.getGiftnum());
                oldItem.setCommentnum(newItem.getCommentnum());
                adapter.notifyItemChanged(pos);
            }
        }
    }

    /**
     * Switches to list mode and rebuilds the list through setupList, which makes a new adapter and
     * requests page 1 again.
     */
    public void onDynamicPosted(Dynamic dynamicItem) {
        if (dynamicItem != null) {
            isFeed = 1;
            pageNo = 1;
            setupList(rootView);
        }
    }

    /**
     * Once the adapter has no rows, switches to empty mode and shows the empty message.
     */
    public void checkEmpty() {
        if (adapter.getData().size() == 0) {
            isFeed = 0;
            setupList(rootView);
        }
    }

    /**
     * Both arguments are read back in onViewCreated; isFeed picks the starting mode.
     */
    public static UserDynamicFragment newInstance(String toUid, int isFeed) {
        Bundle args = new Bundle();
        args.putString("toUid", toUid);
        args.putInt("isFeed", isFeed);
        UserDynamicFragment fragment = new UserDynamicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_dynamic_page, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initViews, so the bus no longer delivers to a destroyed
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activityRef = new WeakReference(getActivity());
        Bundle args = getArguments();
        if (args != null)
            toUid = args.getString("toUid", "");
        // An absent or null uid becomes "", so setupList's null guard never stops it.
        if (toUid == null) toUid = "";
        isFeed = getArguments().getInt("isFeed", 0);
        rootView = view;

        initViews(view);
    }

    /**
     * The header pager scrolls whichever container the current mode shows, so the answer changes
     * after a mode switch.
     */
    @Override
    public View getScrollTarget() {
        if (isFeed > 0) {
            return refreshLayout;
        } else {
            return scrollView;
        }

    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.smart_refresh_layout);
        scrollView = view.findViewById(R.id.activity_userinfo_scrollview);

        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setupList(view);
    }

    /**
     * Called again on each mode switch. List mode builds a new adapter and load-more listener and
     * requests the current pageNo; empty mode only swaps visibility and sets the message.
     */
    private void setupList(View view) {
        if (toUid == null) return;
        if (isFeed > 0) {
            scrollView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            listView = view.findViewById(R.id.list_view);
            listView.setLayoutManager(new LinearLayoutManager((Context) activityRef.get()));
            // Added only once, so repeated setupList calls do not stack offsets.
            if (listView.getItemDecorationCount() == 0)
            listView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Only the last row gets 100dp of bottom space, e.g. with 5 rows position 4
                    // does; all others get none.
                    if (parent.getChildLayoutPosition(view) == adapter.getData().size() - 1) {
                        outRect.bottom = ScreenUtil.dip2px(100f);
                    } else {
                        outRect.bottom = ScreenUtil.dip2px(0f);
                    }
                }
            });
            adapter = new DynamicListAdapter((Context) activityRef.get(), dynamicList, DynamicListAdapter.DynamicSourceType.UserFeed, true);
            listView.setAdapter(adapter);
            adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    if (view.getId() == R.id.dynamic_list_item_gift_parent) {
                        // Gift taps open the post's detail with code 1 and message taps with code
                        // 2, passing the row's position along.
                        AppRouter.openDynamicDetailRequest(1, (Dynamic) adapter.getItem(position), position);
                    } else if (view.getId() == R.id.dynamic_list_item_msg_parent) {
                        AppRouter.openDynamicDetailRequest(2, (Dynamic) adapter.getItem(position), position);
                    }
                }
            });

            refreshLayout = view.findViewById(R.id.smart_refresh_layout);
            // Pull-to-refresh is off, so load more is the only gesture that fetches.
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
                @Override
                public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
                    // The page is advanced before the request, and the failure handler steps it
                    // back.
                    pageNo++;
                    loadDynamicList();
                }
            });

            loadDynamicList();
            listView.setNestedScrollingEnabled(false);
        } else {
            refreshLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            emptyText = view.findViewById(R.id.activity_user_dynamic_empty_text);
            // The empty message differs depending on whether toUid is the logged-in user.
            if (UserSession.getInstance().isSelf(toUid)) {
                emptyText.setText(CommonUtils.getString(R.string.first_moment));
            } else {
                emptyText.setText(CommonUtils.getString(R.string.it_not_moment));
            }
        }
    }

    private void loadDynamicList() {
        HashMap<String, String> params = CommonUtils.createParamMap();
        params.put("page", pageNo + "");
        params.put("tuid", toUid);
        HttpRestClient.postDefault(ApiUrls.buildUrl("/feed/dynamic/fuserlist"), new RequestParams(params), new FlexibleJsonResponseHandler(DynamicListResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // Steps back the page advanced by load more but never below 1, so a failed first
                // load still retries page 1.
                if (pageNo > 1) pageNo--;
                refreshLayout.finishLoadMore();
                CommonUtils.showToastMessage(CommonUtils.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                DynamicListResponse fResponse = (DynamicListResponse) response;
                // Stops the load-more spinner before checking the result, so it ends on error
                // results too.
                refreshLayout.finishLoadMore();
                if (response.getResult() == 1) {
                    onDynamicListLoaded(fResponse.getData());
                } else {
                    CommonUtils.showToastMessage(response.getMsg());
                }
            }
        });
    }


    /**
     * POSTING delivers on the thread that posted the event, so the row update runs there.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void receiveMessageEvent(EventDyamicBean event) {
        try {
            if (null != event) {
                if (null != event.getItem()) {
                    markDynamicShown(event.getPos(), event.getItem());
                }
            }
        } catch (Exception p) {
        }
    }

    /**
     * Marks the row at pos as shown by setting is_show to 1 and redraws it; a null item or missing
     * adapter does nothing.
     */
    public void markDynamicShown(int pos, Dynamic targetItem) {
        if (targetItem == null) return;
        if (adapter != null) {
            Dynamic oldItem = (Dynamic) adapter.getItem(pos);
            if (oldItem != null) {
                oldItem.setIs_show(1);
                adapter.notifyItemChanged(pos);
            }
        }
    }

    private void onDynamicListLoaded(DynamicListResponse.DynamicListData data) {
        // No more pages when the server sends islast 1 or an empty or null list; otherwise the
        // no-more flag is cleared so load more works again.
        if (data == null || data.getIslast() == 1 || data.getList() == null || data.getList().size() == 0)
            refreshLayout.finishLoadMoreWithNoMoreData();
        else refreshLayout.setNoMoreData(false);


        if (data != null && data.getList() != null && data.getList().size() > 0) {
            ArrayList dynamicList = new ArrayList(data.getList());
            // Page 1 replaces all rows and later pages append; e.g. page 3 with islast 1 and 4
            // posts appends the 4 and then shows the end of the list.
            if (pageNo == 1) {
                adapter.replaceData(dynamicList);
            } else {
                adapter.addData(dynamicList);
            }
        }
    }

}
