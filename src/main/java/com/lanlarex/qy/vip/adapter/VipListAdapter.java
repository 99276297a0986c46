/*
 * Fills each item_vip_privilege row with the privilege's text. The list itself is supplied through
 * the base adapter's data methods.
 */
package com.lanlarex.qy.vip.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlarex.qy.bean.http.VipResponse;
import com.qy.vicq.R;

/** The privileges of the selected VIP plan, one line each. */
public class VipListAdapter extends BaseQuickAdapter<VipResponse.VipDetailList, BaseViewHolder> {

    public VipListAdapter() {
        super(R.layout.item_vip_privilege);
    }

    @Override
    protected void convert(BaseViewHolder holder, VipResponse.VipDetailList item) {
        holder.setText(R.id.item_vip_privilege_text, item.getText());
    }
}
