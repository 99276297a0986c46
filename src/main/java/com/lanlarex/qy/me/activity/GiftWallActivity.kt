/*
 * Shows a gift grid four columns wide, using GiftWallAdapter. onCreate sets the layout and calls
 * initView, which sizes the status-bar spacer, wires the back button, adds spacing and fills the
 * adapter. The class and initView are open and the adapter is protected, so subclasses can replace
 * the setup or reach the adapter.
 */
package com.lanlarex.qy.me.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ac.DensityUtil
import com.netease.nim.uikit.common.util.sys.ScreenUtil
import com.qy.vicq.R
import com.lanlarex.qy.base.activity.BaseActivity
import com.lanlarex.qy.me.adapter.GiftWallAdapter
import java.util.ArrayList

open class GiftWallActivity : BaseActivity() {

    private var recyclerView: RecyclerView? = null
    /**
     * Protected so subclasses can reach it; it is null until initView runs.
     */
    protected var adapter: GiftWallAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_wall)

        initView()
    }

    open fun initView() {
        val viewBar = findViewById<View>(R.id.view_bar)!!
        val viewBarParams = viewBar.layoutParams
        // The spacer matches the status bar height so that the top bar starts below it.
        viewBarParams.height = ScreenUtil.getStatusBarHeight(this)
        viewBar.layoutParams = viewBarParams
        findViewById<ImageView>(R.id.top_back_img)!!.setOnClickListener {
            finish()
        }

        recyclerView = findViewById(R.id.recy)!!
        recyclerView?.layoutManager = GridLayoutManager(this, 4)

        // Adds 8dp below and 10dp to the right of every cell, the last column included.
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val bottomOffset = DensityUtil.getInstance().dp2px(8f, this@GiftWallActivity)
            private val rightOffset = DensityUtil.getInstance().dp2px(10f, this@GiftWallActivity)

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

        adapter = GiftWallAdapter(R.layout.activity_gift_wall_item)

        recyclerView?.adapter = adapter
        // 0..10 is inclusive, so the grid receives eleven items.
        var list = ArrayList<Int>()
        for (i in 0..10) {
            list.add(i)
        }
        adapter?.setNewData(list)
    }

}
