/*
 * Lists recent visitors page by page, with pull-to-refresh and load-more. onCreate calls initView,
 * which wires the views, the refresh and load-more listeners and the adapter, and then requests
 * page 1. The shared page field sets the request parameter and how results merge: updateList
 * replaces the list for page 1 and appends for any later page. showState switches between the
 * list, an empty panel and a network-error panel. Tapping a row opens that visitor's profile
 * through AppRouter.
 */
package com.lanlarex.qy.me.activity

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.route.AppRouter
import app.util.CommonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.qy.vicq.R
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.lanlarex.qy.base.activity.RootActivity
import com.lanlarex.qy.base.view.scrollview.SmoothLinearLayoutManager
import com.lanlarex.qy.base.view.smartrefresh.AppRecyclerView
import com.lanlarex.qy.bean.FansFriends
import com.lanlarex.qy.bean.http.VisitorFriendsResponse
import com.lanlarex.qy.common.constant.ApiUrls
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler
import com.lanlarex.qy.common.net.HttpBaseResponse
import com.lanlarex.qy.common.net.HttpRestClient
import com.lanlarex.qy.me.adapter.RecentVisitorsAdapter
import com.loopj.android.http.RequestParams

/**
 * 最近来访
 */
class RecentVisitorsActivity : RootActivity(), View.OnClickListener {

    private lateinit var refreshLayout: RefreshLayout
    /**
     * The starting list handed to the adapter; the first successful page replaces it with a copy
     * of the response list.
     */
    private lateinit var datas: MutableList<FansFriends>
    private lateinit var recentVisitorsAdapter: RecentVisitorsAdapter
    private lateinit var topTitle: TextView
    private lateinit var topBack: RelativeLayout
    private lateinit var recyclerView: AppRecyclerView
    private lateinit var noContentLayout: View
    private lateinit var noContentImg: ImageView
    private lateinit var noContentText: TextView
    private var loading = false
    /**
     * The page requested next, starting at 1; the refresh listener resets it and the load-more
     * listener advances it.
     */
    private var page = 1

    private fun updateList(list: List<FansFriends>) {
        if (page == 1) {
            // Page 1 switches the view back to the list, hiding any empty or error panel left by
            // an earlier load.
            showState(0)
            recentVisitorsAdapter.setNewData(list.toMutableList())
        } else {
            recentVisitorsAdapter.addData(list)
        }
    }

    fun loadVisitors() {
        val requestParams = CommonUtils.getBaseParams()
        requestParams["page"] = page.toString()
        HttpRestClient.postDefault(ApiUrls.getUrl("/live/visitor/visitor_list"), RequestParams(requestParams), object : FlexibleJsonResponseHandler(VisitorFriendsResponse::class.java) {
            override fun onFailure(throwable: Throwable) {
                loading = true
                // The error panel appears for any page, so a failed load-more also hides the list
                // until a later page 1 succeeds.
                showState(2)
                CommonUtils.showToastRes(R.string.fail_to_net)
                // A failed page 1 ends the refresh. A failed later page ends the load-more and
                // steps page back: if page 3 fails, page returns to 2, so the next load-more asks
                // for 3 again.
                if (page == 1) {
                    refreshLayout.finishRefresh()
                } else {
                    refreshLayout.finishLoadMore()
                    page--
                }
            }

            override fun onSuccess(response: HttpBaseResponse) {
                // The spinner stops before the result is checked, so it also stops when result is
                // not 1.
                loading = true
                if (page == 1) {
                    refreshLayout.finishRefresh()
                } else {
                    refreshLayout.finishLoadMore()
                }
                val friendsResponse = response as VisitorFriendsResponse
                if (response.result == 1) {
                    val data = friendsResponse.data
                    // A missing or empty fans_list is treated as the end of the data. page is not
                    // stepped back here, so it stays at the page that came back empty.
                    if (data != null && data.fans_list != null && data.fans_list.size > 0) {
                        updateList(friendsResponse.data.fans_list)
                    } else {
                        // Marks the footer as having no more data; on page 1 the empty panel is
                        // shown as well.
                        refreshLayout.finishLoadMoreWithNoMoreData()
                        if (page == 1) {
                            showState(1)
                        }
                    }
                }
            }

        })
    }

    fun initView() {
        datas = ArrayList()
        topBack = findViewById<RelativeLayout>(R.id.top_back)!!
        topTitle = findViewById<TextView>(R.id.top_title)!!
        // findViewById returns a View, and it is cast to the RefreshLayout interface.
        refreshLayout = findViewById<View>(R.id.refreshLayout) as RefreshLayout
        recyclerView = findViewById<AppRecyclerView>(R.id.recyclerView)!!

        topTitle.setText(getString(R.string.recentvisitors))
        topBack.setOnClickListener(this)
        noContentLayout = findViewById<View>(R.id.empty_layout)!!
        noContentImg = findViewById<ImageView>(R.id.empty_icon)!!
        noContentText = findViewById<TextView>(R.id.empty_text)!!
        // Starts with the list visible until the first response decides the state.
        showState(0)

        refreshLayout.setOnRefreshListener {
            page = 1
            loadVisitors()
        }
        refreshLayout.setOnLoadMoreListener {
            // Incremented before the request; a failed request steps it back so the same page
            // is requested again.
            page++
            loadVisitors()
        }
        recyclerView.setLayoutManager(SmoothLinearLayoutManager(this))
        recentVisitorsAdapter = RecentVisitorsAdapter(R.layout.recentvisitors_item_layout, datas)
        recentVisitorsAdapter.setOnItemClickListener(object : com.chad.library.adapter.base.listener.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The uid is parsed with Integer.valueOf, which throws NumberFormatException if it
                // is not numeric.
                val fansFriendsFollowFans = adapter.getItem(position) as FansFriends
                AppRouter.openUserInfo(this@RecentVisitorsActivity, Integer.valueOf(fansFriendsFollowFans.uid), fansFriendsFollowFans.getAppface())
            }

        })
        recyclerView.setAdapter(recentVisitorsAdapter)

        loadVisitors()
    }

    // 0: 显示列表, 1: 空数据, 2: 网络错误
    fun showState(state: Int) {
        // Any value other than 0, 1 or 2 leaves the views unchanged.
        if (state == 0) {
            noContentLayout.setVisibility(View.GONE)
            recyclerView.setVisibility(View.VISIBLE)
        } else if (state == 1) {
            noContentLayout.setVisibility(View.VISIBLE)
            recyclerView.setVisibility(View.GONE)
            noContentImg.setImageResource(R.drawable.empty_follow)
            noContentText.setText(CommonUtils.getResString(R.string.empty_data))
        } else if (state == 2) {
            noContentLayout.setVisibility(View.VISIBLE)
            recyclerView.setVisibility(View.GONE)
            noContentImg.setImageResource(R.drawable.empty_net)
            noContentText.setText(CommonUtils.getResString(R.string.fail_to_net))
        }
    }

    override fun onClick(v: View?) {
        // Only the back container is registered with this listener, so only that view ends the
        // screen.
        if(v!!.id==R.id.top_back){
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, so this line
        // cannot move after it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_recentvisitors_layout)
        initView()
    }
}
