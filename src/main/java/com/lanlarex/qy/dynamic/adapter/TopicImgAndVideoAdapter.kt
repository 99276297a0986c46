/*
 * Shows a topic's posts as thumbnails. Tapping one builds a Dynamic with only its post id and the
 * topic flag set, then opens the detail page through AppRouter.
 */
package com.lanlarex.qy.dynamic.adapter

import app.route.AppRouter
import app.util.CommonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.qy.vicq.R
import com.lanlarex.qy.bean.dynamic.Dynamic
import com.lanlarex.qy.bean.http.TopiclistResponse

/**
 * 话题查询之图片和视频adapter
 */
class TopicImgAndVideoAdapter
    (layoutResId: Int, datas: MutableList<TopiclistResponse.TopicDynamicBean>) : BaseQuickAdapter<TopiclistResponse.TopicDynamicBean, BaseViewHolder>(layoutResId, datas)
{

    override fun convert(helper: BaseViewHolder, item: TopiclistResponse.TopicDynamicBean)
    {
        val img = helper.getView<SimpleDraweeView>(R.id.imgPhoto)

        CommonUtils.loadImage(img, item.img)

        // The listener is set again on every bind, so a recycled view always opens the post it
        // currently shows.
        img.setOnClickListener {
            val dynamic = Dynamic()
            dynamic.setDynamic_id(item.dynamicId)
            dynamic.setTopic(true)
           AppRouter.openDynamicDetail(0,dynamic,0)
        }
    }
}
