/*
 * Shows a pageable list of topics from the server and hands the tapped one back to the caller as
 * an activity result. onCreate sets up the window and layout, then initViews binds the views,
 * wires pull-to-refresh and load-more, and fires the first request. Both listeners change the
 * shared pageIndex before calling requestTopicList. The response callbacks read that same counter
 * to choose between replacing or appending items, to pick which refresh animation to finish, and
 * to decide whether to roll the counter back. updateContentState switches between the list and an
 * empty or network-error placeholder.
 */
package com.lanlarex.qy.dynamic.activity

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.CommonUtils
import com.loopj.android.http.RequestParams
import com.qy.vicq.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lanlarex.qy.base.activity.RootActivity
import com.lanlarex.qy.base.view.scrollview.SmoothLinearLayoutManager
import com.lanlarex.qy.base.view.smartrefresh.AppRecyclerView
import com.lanlarex.qy.bean.TopSquareBean
import com.lanlarex.qy.bean.http.TopicSquareListBeanResponse
import com.lanlarex.qy.common.constant.ApiUrls
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler
import com.lanlarex.qy.common.net.HttpBaseResponse
import com.lanlarex.qy.common.net.HttpRestClient
import com.lanlarex.qy.dynamic.adapter.TopicSquareListAdapter

class TopicSquareListActivity : RootActivity(), View.OnClickListener
{
    private lateinit var topTitle: TextView
    private lateinit var topBack: RelativeLayout

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: AppRecyclerView
    private lateinit var noContentLayout: View
    private lateinit var noContentImg: ImageView
    private lateinit var noContentText: TextView

    private var dataLoaded = false
    // Created empty in initViews before the adapter is built, so the adapter starts with no rows.
    private lateinit var datas: MutableList<TopSquareBean>
    private lateinit var topicSquareListAdapter: TopicSquareListAdapter

    // One-based page sent as "page". A value of 1 means a first load or refresh; values above 1
    // mean a load-more.
    private var pageIndex = 1

    // Must run after initViews has assigned refreshLayout and the adapter, because both callbacks
    // use them. Every response and failure finishes whichever animation matches the current
    // pageIndex.
    fun requestTopicList()
    {
        val requestParams = CommonUtils.baseParams()
        requestParams["page"] = pageIndex.toString()

        HttpRestClient.postDefault(ApiUrls.buildUrl("/feed/topic/getAllList"),
            RequestParams(requestParams), object
            : FlexibleJsonResponseHandler(TopicSquareListBeanResponse::class.java)
            {
                override fun onFailure(throwable: Throwable)
                {
                    //接口访问失败的
                    dataLoaded = true
                    // Only a failed first page hides the list behind the network-error
                    // placeholder; a failed later page keeps the items already shown.
                    if (pageIndex == 1)
                    {
                        updateContentState(2)
                    }
                    CommonUtils.showToast(R.string.fail_to_net)
                    if (pageIndex == 1)
                    {
                        refreshLayout.finishRefresh()
                    } else
                    {
                        refreshLayout.finishLoadMore()
                        // Rolling the counter back makes the next load-more retry the same page.
                        // For example, if page 3 fails, pageIndex returns to 2 and the next
                        // load-more raises it to 3 again.
                        pageIndex--
                    }
                }

                override fun onSuccess(result: HttpBaseResponse)
                {
                    dataLoaded = true
                    if (pageIndex == 1)
                    {
                        refreshLayout.finishRefresh()
                    } else
                    {
                        refreshLayout.finishLoadMore()
                    }

                    // This cast throws if the handler delivers any response type other than
                    // TopicSquareListBeanResponse.
                    val responseBean = result as TopicSquareListBeanResponse
                    // Only result 1 counts as success. Any other value on page 1 leaves the
                    // current content state as it is.
                    if (result.result == 1)
                    {
                        val list = responseBean.data
                        if (list != null && list.size > 0)
                        {
                            showList(list)
                        } else
                        {
                            //数据返回成功
                            refreshLayout.finishLoadMoreWithNoMoreData()//当没有请求到数据时，不触发加载更多监听
                            // An empty first page shows the empty placeholder, while an empty
                            // later page only stops further load-more.
                            if (pageIndex == 1)
                            {
                                updateContentState(1)
                            }
                        }
                    } else if (pageIndex > 1)
                    {
                        // A refused later page is asked for again by the next load-more.
                        pageIndex--
                    }
                }
            })

    }

    // Page 1 replaces the adapter's contents and reveals the list; later pages append after the
    // existing rows.
    private fun showList(list: List<TopSquareBean>)
    {
        if (pageIndex == 1)
        {
            updateContentState(0)
            // toMutableList gives the adapter its own mutable copy of the response list.
            topicSquareListAdapter.setNewData(list.toMutableList())
        } else
        {
            topicSquareListAdapter.addData(list)
        }
    }

    fun initViews()
    {
        datas = mutableListOf()
        topBack = findViewById(R.id.top_back)!!
        topTitle = findViewById(R.id.top_title)!!
        topTitle.text = getString(R.string.add_topic_square)
        topBack.setOnClickListener(this)

        refreshLayout = findViewById(R.id.refreshLayout)!!
        recyclerView = findViewById(R.id.recyclerView)!!
        noContentLayout = findViewById(R.id.empty_layout)!!
        noContentImg = findViewById(R.id.empty_icon)!!
        noContentText = findViewById(R.id.empty_text)!!
        // The list stays visible and the placeholder hidden until the first response arrives.
        updateContentState(0)

        refreshLayout.setOnRefreshListener()
        {
            // Resetting to page 1 makes the response replace the list instead of appending to it.
            pageIndex = 1
            requestTopicList()
        }

        refreshLayout.setOnLoadMoreListener()
        {
            // The counter is raised before the request is sent; the failure and refusal paths
            // lower it again.
            pageIndex++
            requestTopicList()
        }

        recyclerView.layoutManager = SmoothLinearLayoutManager(this)
        topicSquareListAdapter = TopicSquareListAdapter(R.layout.topicsquare_item_layout, datas)
        // Tapping a row returns its id as "topid" and its title as "title" with RESULT_OK, then
        // closes the screen, so the screen works as a picker.
        topicSquareListAdapter.setOnItemClickListener()
        { adapter, _, position ->

            val bean = adapter.getItem(position) as TopSquareBean
            val intent = Intent()
            intent.putExtra("topid", bean.id)
            intent.putExtra("title", bean.title)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        recyclerView.adapter = topicSquareListAdapter

        requestTopicList()
    }

    // State 0 shows the list, 1 shows the empty placeholder and 2 shows the network-error
    // placeholder. Any other value changes nothing.
    fun updateContentState(normalOrEmptyOrNetError: Int)
    {
        when (normalOrEmptyOrNetError)
        {
            0 ->
            {
                noContentLayout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }

            1 ->
            {
                noContentLayout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
                noContentImg.setImageResource(R.drawable.empty_follow)
                noContentText.text = CommonUtils.getString(R.string.empty_data)
            }

            2 ->
            {
                noContentLayout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
                noContentImg.setImageResource(R.drawable.empty_net)
                noContentText.text = CommonUtils.getString(R.string.fail_to_net)
            }
        }
    }

    override fun onClick(v: View)
    {
        when (v.id)
        {
            R.id.top_back -> finish()
            else ->
            {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView; requesting them afterwards
        // throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_topic_list)
        initViews()
    }
}
