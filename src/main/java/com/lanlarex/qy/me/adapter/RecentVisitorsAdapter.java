/*
 * Binds each visitor to a row: the avatar is loaded with Glide and cropped to a circle, and the
 * nickname and intro are set as text.
 */
package com.lanlarex.qy.me.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlarex.qy.bean.FansFriends;
import com.qy.vicq.R;

import java.util.List;

/** Rows of the recent visitors: avatar, nickname and intro. */
public class RecentVisitorsAdapter extends BaseQuickAdapter<FansFriends, BaseViewHolder> {

    public RecentVisitorsAdapter(int layoutResId, List<FansFriends> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FansFriends item) {
        ImageView avatar = helper.getView(R.id.recentvisitors_item_avatar);
        Glide.with(avatar).load(item.getAppface()).transform(new CircleCrop()).into(avatar);
        helper.setText(R.id.recentvisitors_item_nickname, String.valueOf(item.getNickname()));
        // The intro is typed as Object, so it is turned into text with String.valueOf, and null
        // becomes an empty string.
        Object intro = item.getIntro();
        helper.setText(R.id.recentvisitors_item_intro, intro == null ? "" : String.valueOf(intro));
    }
}
