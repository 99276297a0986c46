package com.lanlarex.qy.me.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qy.vicq.R;

import java.util.ArrayList;

/** Cells of the gift wall; each item is the slot number, shown as a locked gift slot. */
public class GiftWallAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public GiftWallAdapter(int layoutResId) {
        super(layoutResId, new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setText(R.id.gift_wall_item_name, "No." + (item + 1));
        helper.setImageResource(R.id.gift_wall_item_icon, R.drawable.shape_conrners_10_d8d8d8);
    }
}
