/*
 * Binds each topic row: cover image, title prefixed with "#", content and user count. Below these
 * it shows a nested three-column grid of the topic's posts, drawn by TopicImgAndVideoAdapter.
 */
package com.lanlarex.qy.dynamic.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.qy.vicq.R
import com.lanlarex.qy.bean.http.TopiclistResponse
import com.lanlarex.qy.utils.manager.WrapContentGridLayoutManager

/**
 * 话题查询adapter
 */
class TopicListAdapter
    (layoutResId: Int, datas: MutableList<TopiclistResponse.TopicBean>) : BaseQuickAdapter<TopiclistResponse.TopicBean, BaseViewHolder>(layoutResId, datas)
{

    override fun convert(helper: BaseViewHolder, item: TopiclistResponse.TopicBean)
    {
        val img = helper.getView<SimpleDraweeView>(R.id.imgPhoto)
        val name = helper.getView<TextView>(R.id.tvNickname)
        val sumNum = helper.getView<TextView>(R.id.tvNum)
        val text = helper.getView<TextView>(R.id.tvSign)//话题内容
        val mRecyclerView = helper.getView<RecyclerView>(R.id.mRecyclerView)

        ImageLoader.loadImage(img, item.img)

        name.text = "#" + item.title
        text.text = item.content
        sumNum.text = item.userCount

        // A null or empty post list hides the grid. Otherwise a new layout manager and adapter are
        // built on every bind, so a recycled row never shows the previous topic's posts.
        if (item.dynamicList != null && item.dynamicList.size > 0)
        {
            mRecyclerView.visibility = View.VISIBLE
            mRecyclerView.layoutManager = WrapContentGridLayoutManager(3, GridLayoutManager.VERTICAL)
            mRecyclerView.adapter = TopicImgAndVideoAdapter(R.layout.topiclist_imgorvideo_item_layout
                    , item.dynamicList)
        } else
        {
            mRecyclerView.visibility = View.GONE
        }
    }
}
