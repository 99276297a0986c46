/*
 * Shows a paged feed built from two server lists, fetched one after the other from the same
 * endpoint. Loading starts at type 0 page 1, and each successful reply goes through onDataLoaded.
 * Once type 0 reports its last page, a DynamicEmpty row is appended and paging restarts at type 1
 * page 1, whose rows go below it. The page and listType fields are shared by the refresh and
 * load-more listeners and the network callbacks, which roll page back on failure. Results from the
 * detail screen update, remove or filter rows, and request 101 puts a returned post at the top.
 */
package com.lanlarex.qy.dynamic.activity;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;
import app.util.TopicNavigator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.vicq.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.dynamic.Dynamic;
import com.lanlarex.qy.bean.dynamic.DynamicEmpty;
import com.lanlarex.qy.bean.http.dynamic.DynamicListResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.dynamic.adapter.DynamicListAdapter;

import app.route.AppRouter;

import refresh.RefreshHelper;



import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DynamicListActivity extends BaseActivity implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private DynamicListAdapter adapter;
    private List items = new ArrayList();

    /**
     * 1-based page within the current listType; it is moved before each request and rolled back
     * when a request fails.
     */
    private int page = 1;
    /**
     * 0 for the first list, then 1 once type 0 is exhausted; a refresh sets it back to 0.
     */
    private int listType = 0;

    private void onDataLoaded(DynamicListResponse.DynamicListData data) {
        // A page counts as the last if it is missing, flagged islast 1, or empty. For example, a
        // type-0 page with 4 posts and islast 1 is still shown before the switch to type 1.
        boolean isLast = data == null || data.getIslast() == 1 || data.getList() == null || data.getList().size() == 0;
        if (isLast) {
            // The no-more-data footer is only shown for type 1, because the end of type 0 starts
            // type 1 instead.
            if (listType != 0) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            refreshLayout.resetNoMoreData();
        }


        if (data != null && data.getList() != null && data.getList().size() > 0) {
            ArrayList list = new ArrayList(data.getList());
            // Page 1 of type 0 comes from opening or refreshing, so it replaces all rows, type-1
            // rows included; every other page is appended.
            if (page == 1 && listType == 0) {
                adapter.replaceData(list);
            } else {
                adapter.addData(list);
            }
        } else {
            // An empty first page clears items, the list the adapter was built on, so stale rows
            // disappear.
            if (page == 1 && listType == 0) {
                items.clear();
                adapter.notifyDataSetChanged();
            }
        }

        // The marker goes in before the chained request, so type-1 rows always land below it.
        if (listType == 0 && isLast) {
            adapter.addData(new DynamicEmpty());
            listType = 1;
            page = 1;
            loadList();
        }
    }

    private void loadList() {
        HashMap map = CommonUtils.newParamMap();
        map.put("page", "" + page);
        map.put("type", "" + listType);
        RequestParams params = new RequestParams(map);
        HttpRestClient.postDefault(ApiUrls.url("/feed/dynamic/flist"), params, new FlexibleJsonResponseHandler(DynamicListResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // Only type 0 page 1 comes from a refresh; every other load is closed as a
                // load-more.
                if (listType == 0 && page == 1)
                    refreshLayout.finishRefresh();
                else {
                    refreshLayout.finishLoadMore();
                    // Page 1 of listType 1 goes back to 0, so the next load-more asks for it again.
                    page--;
                }
                CommonUtils.showToast(CommonUtils.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse base) {
                DynamicListResponse response = (DynamicListResponse) base;

                if (listType == 0 && page == 1)
                    refreshLayout.finishRefresh();
                else {
                    refreshLayout.finishLoadMore();
                }
                if (base.getResult() == 1) {
                    onDataLoaded(response.getData());
                } else {
                    // Page 1 of type 0 is never rolled back, so page never drops below 1 for that
                    // list.
                    if (listType != 0 || page > 1) page--;
                    CommonUtils.showToast(base.getMsg());
                }
            }
        });
    }

    private void initViews() {
        View view = findViewById(R.id.top_back);
        TextView text = (TextView) findViewById(R.id.top_title);
        text.setText(CommonUtils.getString(R.string.user_moment));
        view.setOnClickListener(this);

        View publictBtn = findViewById(R.id.public_btn);
        publictBtn.setVisibility(View.VISIBLE);
        publictBtn.setOnClickListener(this);

        RecyclerView list_view = (RecyclerView) findViewById(R.id.list_view);
        list_view.setLayoutManager(new LinearLayoutManager(this));
        list_view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int position = parent.getChildLayoutPosition(view);
                // While a load-more runs, the last row gets 100 dp of bottom space; every other
                // row gets none.
                if (refreshLayout.isLoading() && position == adapter.getItemCount() - 1) {
                    outRect.bottom = ScreenUtil.dip2px(100);
                } else {
                    outRect.bottom = 0;
                }
            }
        });
        adapter = new DynamicListAdapter(this, items, DynamicListAdapter.DynamicSourceType.SweetList, false);
        list_view.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.dynamic_list_item_gift_parent) {
                    // 1 asks the detail screen for the gift dialog and 2 for the comment screen,
                    // the same codes DynamicDetailActivity reads from its "type" extra.
                    AppRouter.openDynamicDetailRequest(1, (Dynamic) adapter.getItem(position), position);
                } else if (view.getId() == R.id.dynamic_list_item_msg_parent) {
                    AppRouter.openDynamicDetailRequest(2, (Dynamic) adapter.getItem(position), position);
                }
            }
        });

        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Going back to type 0 page 1 makes onDataLoaded replace every row, type-1 rows
                // included.
                page = 1;
                listType = 0;
                loadList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request, so the callbacks must lower it again when
                // the request fails.
                page++;
                loadList();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);
        initViews();
        // This must follow initViews, where refreshLayout is assigned.
        RefreshHelper.bind(refreshLayout);
        // The first page loads on opening; nothing else starts it before the user pulls.
        loadList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.public_btn:
                TopicNavigator.instance.openTopic(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                final int type = data.getIntExtra("type", 0);
                final int pos = data.getIntExtra("position", 0);
                Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
                if (dynamic != null) {
                    if (type == 0) {
                        // Type 0 comes from the detail screen's returnResult and copies only the
                        // like flag and the three counters onto the row at pos.
                        Dynamic update = (Dynamic) adapter.getItem(pos);
                        if (update != null) {
                            update.setZanflg(dynamic.getZanflg());
                            update.setZannum(dynamic.getZannum());
                            update.setGiftnum(dynamic.getGiftnum());
                            update.setCommentnum(dynamic.getCommentnum());
                            adapter.notifyItemChanged(pos);
                        }
                    } else if (type == 1) {
                        // Type 1 removes the single row at the returned position.
                        adapter.remove(pos);
                    } else if (type == 2) {  //返回删除别人
                        List<MultiItemEntity> list = adapter.getData();
                        boolean needRefresh = false;
                        // Walking backwards keeps unvisited indexes valid while removing. For
                        // [A(u1), B(u2), C(u1)], index 2 goes first, then index 0, leaving B.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            MultiItemEntity entity = list.get(i);
                            if (entity instanceof Dynamic) {
                                if (dynamic.getUid().equals(((Dynamic) entity).getUid())) {
                                    list.remove(i);
                                    needRefresh = true;
                                }
                            }
                        }

                        if (needRefresh) {
                            // The removals edit the adapter's data list directly, so the adapter
                            // is told once, at the end.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (requestCode == 101) {
                Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
                if (dynamic != null && adapter != null) {
                    // A post returned under request 101 is inserted as the first row.
                    adapter.addData(0, dynamic);
                }
            }
        }
    }
}
