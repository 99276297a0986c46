/*
 * Binds each VipBanearBeanGoldAgentData to a row of activity_pay_gold_agent_item, showing the
 * avatar, nickname, an optional intro and the location with an online marker. Taps on the chat
 * button are registered as child clicks, so they reach the adapter's item-child click listener
 * instead of the row click.
 */
package com.lanlarex.qy.pay.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qy.vicq.R
import com.lanlarex.qy.bean.VipBanearBeanGoldAgentData

class RecyGoldAgentAdapter : BaseQuickAdapter<VipBanearBeanGoldAgentData, BaseViewHolder>(R.layout.activity_pay_gold_agent_item){
    init {
        //聊天按钮
        addChildClickViewIds(R.id.btn_chat)
    }

    override fun convert(helper: BaseViewHolder, item: VipBanearBeanGoldAgentData) {
        ImageLoader.display(helper?.getView<ImageView>(R.id.appface),item.appface)
        helper?.setText(R.id.tv_nick, item.nickname)
        val syntroduce = helper?.getView<TextView>(R.id.tv_signature)
        // Both branches set visibility because rows are recycled; an empty or null intro hides the
        // view with GONE so it takes no space.
        if (!TextUtils.isEmpty(item.intro)) {
            syntroduce?.visibility = View.VISIBLE
            syntroduce?.text = item.intro
        } else syntroduce?.visibility = View.GONE

        // Only online == 1 adds the suffix, so location "X" shows as "X | " plus the on_line
        // string; any other value shows the bare location.
        if (item.online == 1) helper?.setText(R.id.tvLoca,"" + item.location + " | " + context.getString(
            R.string.on_line))
        else helper?.setText(R.id.tvLoca, item.location)


    }

}
