/*
 * Binds one ranking entry per row: value, nickname, avatar, level icon and level number, plus a
 * game tag and head frame taken from the optional honour data. The head frame plays through the
 * SVGA view when its URL contains the SVGA suffix, and otherwise loads as a static image with
 * Glide. Visibility is set explicitly in each honour case because recycled rows would otherwise
 * keep the previous item's views.
 */
package com.lanlarex.qy.main.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import app.util.FileSuffix
import app.util.WeatherIcons

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.opensource.svgaplayer.SVGAImageView
import com.qy.vicq.R
import com.lanlarex.qy.main.bean.RankV3RankBean

class RankChildAdapter : BaseQuickAdapter<RankV3RankBean, BaseViewHolder>(
    R.layout.fragment_rank_child_item
)  {
    override fun convert(helper: BaseViewHolder, item: RankV3RankBean) {

        helper.setText(R.id.tvValue,item.value)

        // The shown rank is the adapter position plus 3, so position 0 shows "3" and position 5
        // shows "8".
        helper.setText(R.id.textSiza,(helper.adapterPosition + 3).toString())

        helper.setText(R.id.name,item.nickname)


        val headframeView = helper.getView<ImageView>(R.id.headframe)

        val svgFrameView = helper.getView<SVGAImageView>(R.id.svg_fram)

        if (item.honour != null) {
            val gameTagView = helper.getView<ImageView>(R.id.activity_userinfo_game_tag)
            if (!TextUtils.isEmpty(item.honour.gameTag)) {
                gameTagView.visibility = View.VISIBLE
                Glide.with(context).load(item.honour.gameTag).into(gameTagView)
            } else {
                gameTagView.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(item.honour.head)) {
                // The suffix is matched with contains anywhere in the URL, not only at the end.
                if (item.honour.head.contains(FileSuffix.IMAGE_SVGA)){
                    // INVISIBLE keeps the static frame's space in the layout while the animated
                    // frame is shown.
                    headframeView.visibility = View.INVISIBLE
                    WeatherIcons.loadSvgaAnimation(context,svgFrameView,item.honour.head)
                }else{
                    headframeView.visibility = View.VISIBLE
                    svgFrameView.visibility = View.GONE
                    Glide.with(context)
                        .load(item.honour.head)
                        .into(headframeView)
                }
            } else {
                headframeView.visibility = View.INVISIBLE
                svgFrameView.visibility = View.GONE
            }
        } else {
            // Without honour data, the tag and both frame views are hidden so nothing is left over
            // from a recycled row.
            helper.getView<ImageView>(R.id.activity_userinfo_game_tag).visibility = View.GONE
            headframeView.visibility = View.INVISIBLE
            svgFrameView.visibility = View.GONE
        }

        val photo = helper.getView<ImageView>(R.id.photo)

        Glide.with(context)
            .load(item.appface)
            .into(photo)

        val ivLv = helper.getView<ImageView>(R.id.iv_lv)
        Glide.with(context)
            .load(item.levelclass)
            .into(ivLv)
        // The level number is shown as text next to the level icon loaded from levelclass.
        helper.setText(R.id.tv_lv, item.level.toString())

    }

}
