/*
 * Displays avatar frames in a grid, loading each image with Glide and giving the outlined
 * background to the row whose layout position equals the stored selected index.
 */
package com.lanlarex.qy.me.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlarex.qy.me.bean.AvatarFrameListBean;
import com.qy.vicq.R;

import java.util.ArrayList;

/** Grid of the user's avatar frames; the frame in use is outlined. */
public class AvatarFrameListAdapter extends BaseQuickAdapter<AvatarFrameListBean, BaseViewHolder> {

    /**
     * -1 matches no row, so nothing is outlined until a position is set.
     */
    private int selectedPosition = -1;

    public AvatarFrameListAdapter(int layoutResId) {
        super(layoutResId, new ArrayList<>());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; rows redraw with the new background after the caller notifies the
     * adapter.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    protected void convert(BaseViewHolder helper, AvatarFrameListBean item) {
        ImageView image = helper.getView(R.id.avatar_frame_item_img);
        Glide.with(image).load(item.getImg()).placeholder(R.drawable.shape_conrners_10_d8d8d8).into(image);
        helper.setText(R.id.avatar_frame_item_name, item.getName());
        // A null expiry is shown as an empty string, so a recycled row does not keep an older
        // item's text.
        helper.setText(R.id.avatar_frame_item_expire, item.getExpire() == null ? "" : item.getExpire());
        helper.setBackgroundResource(R.id.avatar_frame_item_bg,
                helper.getLayoutPosition() == selectedPosition ? R.drawable.shape_rect_corners_50_main_left : R.drawable.shape_conrners_10_d8d8d8);
    }
}
