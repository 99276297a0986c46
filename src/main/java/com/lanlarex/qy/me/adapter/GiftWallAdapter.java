package com.lanlarex.qy.me.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlarex.qy.me.activity.GiftGalleryActivity;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.List;

/** Cells of the gift wall; each item is the slot number: a gift received there, else a locked gift slot. */
public class GiftWallAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private List<GiftGalleryActivity.GalleryGift> gifts = new ArrayList<>();

    public GiftWallAdapter(int layoutResId) {
        super(layoutResId, new ArrayList<>());
    }

    /** Fills the slots with the gifts received, adding slots when there are more gifts than slots. */
    public void setGifts(List<GiftGalleryActivity.GalleryGift> received) {
        gifts = received;
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < Math.max(getData().size(), received.size()); i++) {
            slots.add(i);
        }
        setList(slots);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        if (item < gifts.size()) {
            GiftGalleryActivity.GalleryGift gift = gifts.get(item);
            ImageView icon = helper.getView(R.id.gift_wall_item_icon);
            Glide.with(icon).load(gift.getGift_url()).placeholder(R.drawable.shape_conrners_10_d8d8d8).into(icon);
            helper.setText(R.id.gift_wall_item_name, gift.getName() + " x" + gift.getNum());
            return;
        }
        helper.setText(R.id.gift_wall_item_name, "No." + (item + 1));
        helper.setImageResource(R.id.gift_wall_item_icon, R.drawable.shape_conrners_10_d8d8d8);
    }
}
