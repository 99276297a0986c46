/*
 * Binds each row of the topic-square picker: cover image, plain title, content and user count.
 * Taps are handled by the item click listener that TopicSquareListActivity sets.
 */
package com.lanlarex.qy.dynamic.adapter

import android.widget.TextView
import app.util.CommonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.qy.vicq.R
import com.lanlarex.qy.bean.TopSquareBean

/**
 * 话题查询adapter
 */
class TopicSquareListAdapter
(layoutResId: Int, datas: MutableList<TopSquareBean>) : BaseQuickAdapter<TopSquareBean, BaseViewHolder>(layoutResId, datas)
{

    override fun convert(helper: BaseViewHolder, item: TopSquareBean)
    {
        val img = helper.getView<SimpleDraweeView>(R.id.imgPhoto)
        val name = helper.getView<TextView>(R.id.tvNickname)
        val sumNum = helper.getView<TextView>(R.id.tvNum)
        val text = helper.getView<TextView>(R.id.tvSign)//话题内容

        CommonUtils.loadImage(img, item.img)

        // Unlike TopicListAdapter, the title is shown without a "#" prefix.
        name.text = item.title
        text.text = item.content
        sumNum.text = item.userCount
    }
}
