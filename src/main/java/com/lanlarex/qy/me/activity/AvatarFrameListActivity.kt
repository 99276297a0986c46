/*
 * Shows the user's avatar frames in a two-column grid and lets them switch which one is active.
 * onCreate calls initView, which sizes the status-bar spacer, builds the grid and its adapter, and
 * then calls loadAvatarFrames. On a result of 1, loadAvatarFrames marks the entry whose is_use is
 * "1" as selected and hands the list to the adapter. Tapping a different item calls
 * setAvatarFrame, which moves the adapter's selection only after the server answers with result 1.
 * The adapter must be created before either request returns, because both callbacks reach it
 * through safe calls and do nothing while it is null.
 */
package com.lanlarex.qy.me.activity

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtils
import ac.DensityUtil
import com.netease.nim.uikit.common.util.sys.ScreenUtil
import com.qy.vicq.R
import com.lanlarex.qy.base.activity.BaseActivity
import com.lanlarex.qy.common.constant.ApiUrls
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler
import com.lanlarex.qy.common.net.HttpBaseResponse
import com.lanlarex.qy.common.net.HttpRestClient
import com.lanlarex.qy.me.adapter.AvatarFrameListAdapter
import com.lanlarex.qy.me.bean.AvatarFrameListBean
import com.lanlarex.qy.me.bean.AvatarFrameListData
import com.loopj.android.http.RequestParams

class AvatarFrameListActivity : BaseActivity() {

    private var recyclerView: RecyclerView? = null
    /**
     * Readable from outside but assigned only here; it is created in initView.
     */
    var adapter: AvatarFrameListAdapter? = null
        private set


    fun loadAvatarFrames() {
        val requestParams = CommonUtils.getBaseParams()
        HttpRestClient.postDefault(ApiUrls.getUrl("/u/bag/getHeadByUid"), RequestParams(requestParams),
            object : FlexibleJsonResponseHandler(AvatarFrameListData::class.java) {
                override fun onFailure(throwable: Throwable) {
                    CommonUtils.showToast(getString(R.string.fail_to_net))
                }

                override fun onSuccess(response: HttpBaseResponse?) {
                    var response = response
                    if (response != null && response.result == 1) {
                        // The handler was built with AvatarFrameListData, so the body arrives as
                        // that type; reassigning the local gives typed access to data.
                        response = response as AvatarFrameListData?
                        if (response!!.data != null) {
                            // forEach gives no index, so this counter keeps the adapter row in
                            // step. If several entries have is_use "1", the last one wins: for
                            // flags "1","0","1" the selection ends at 2.
                            var index = 0
                            response.data!!.forEach {
                                println("array[$index] = $it")

                                if (TextUtils.equals(it.is_use, "1")) {
                                    adapter?.setSelectedPosition(index)
                                }
                                index++
                            }
                            // The selection is set before the data, so the first bind already
                            // shows the active frame.
                            adapter?.setNewData(response.data)
                        }
                    }
                }
            })
    }

    /**
     * position is the adapter row that was tapped, and sub_type is sent to the server. On failure,
     * or on any result other than 1, the current selection stays as it is.
     */
    fun setAvatarFrame(position: Int, sub_type: String) {
        val requestParams = CommonUtils.getBaseParams()
        requestParams["sub_type"] = sub_type
        HttpRestClient.postDefault(ApiUrls.getUrl("/u/bag/setHead"), RequestParams(requestParams),
            object : FlexibleJsonResponseHandler(HttpBaseResponse::class.java) {
                override fun onFailure(throwable: Throwable) {
                    CommonUtils.showToast(getString(R.string.fail_to_net))
                }

                override fun onSuccess(response: HttpBaseResponse?) {
                    if (response != null && response.result == 1) {
                        adapter?.setSelectedPosition(position)
                        // The whole list is redrawn so that both the previously selected row and
                        // the newly selected row update.
                        adapter?.notifyDataSetChanged()
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_avatar_frame_list)

        initView()
    }

    fun initView() {
        val viewBar = findViewById<View>(R.id.view_bar)!!
        val viewBarParams = viewBar.layoutParams
        // The spacer takes exactly the status bar height, so the custom top bar sits below it.
        viewBarParams.height = ScreenUtil.getStatusBarHeight(this)
        viewBar.layoutParams = viewBarParams
        findViewById<ImageView>(R.id.top_back_img)!!.setOnClickListener {
            finish()
        }

        recyclerView = findViewById(R.id.recycler)!!
        recyclerView?.layoutManager = GridLayoutManager(this, 2)

        // Every cell gets 8dp below it and 10dp to its right, the right-hand column included;
        // sizes are converted to pixels once, when the decoration is created.
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val bottomOffset = DensityUtil.getInstance().dp2px(8f, this@AvatarFrameListActivity)
            private val rightOffset = DensityUtil.getInstance().dp2px(10f, this@AvatarFrameListActivity)

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.bottom = bottomOffset
                outRect.right = rightOffset
            }
        })
        adapter = AvatarFrameListAdapter(R.layout.activity_avater_frame_list_item)
        recyclerView?.adapter = adapter

        loadAvatarFrames()


        // Tapping the frame that is already selected sends no request.
        adapter?.setOnItemClickListener { _, _, position ->
            if (adapter?.getSelectedPosition() == position) {
                return@setOnItemClickListener
            }
            // 更改选中
            val bean = adapter?.data?.get(position) as AvatarFrameListBean
            setAvatarFrame(position, bean.sub_type)
        }
    }

}
