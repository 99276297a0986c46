/*
 * Binds each GameInfo to one grid cell, using the layout passed to the constructor.
 */
package com.lanlarex.qy.live.view.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlarex.qy.bean.GameInfo;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.qy.vicq.R;

/** Grid of games: icon (URL or resource) and name (text or string resource). */
public class ToolAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {
    public ToolAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameInfo item) {
        HeadImageView icon = helper.getView(R.id.game_icon);
        // A null or empty icon URL falls back to the bundled resource id.
        if (!TextUtils.isEmpty(item.icon)) {
            icon.loadAvatar(item.icon);
        } else {
            icon.setImageResource(item.iconResId);
        }
        // The name comes from getGameName with the adapter's context, so a resource-based name
        // resolves here.
        helper.setText(R.id.game_name, item.getGameName(getContext()));
    }
}
