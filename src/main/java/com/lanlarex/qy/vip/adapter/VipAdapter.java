package com.lanlarex.qy.vip.adapter;

import android.widget.ImageView;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlarex.qy.bean.http.VipResponse;
import com.qy.vicq.R;

/** The VIP plan cards: icon, title, price and button text of each plan. */
public class VipAdapter extends BaseQuickAdapter<VipResponse.PriceList, BaseViewHolder> {

    public VipAdapter() {
        super(R.layout.item_vip_card);
    }

    /** VipActivity hands the same list back once the store prices are in it: redraw it then too. */
    @Override
    public void setNewData(java.util.List<VipResponse.PriceList> list) {
        boolean same = list != null && list == getData();
        super.setNewData(list);
        if (same) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, VipResponse.PriceList item) {
        holder.setText(R.id.item_vip_card_title, item.getTitle());
        holder.setText(R.id.item_vip_card_price, item.getPrice());
        holder.setText(R.id.item_vip_card_btn, item.getBtnMsg());
        ImageView icon = holder.getView(R.id.item_vip_card_icon);
        if (!TextUtils.isEmpty(item.getVip_icon())) {
            Glide.with(getContext()).load(item.getVip_icon()).into(icon);
        }
    }
}
