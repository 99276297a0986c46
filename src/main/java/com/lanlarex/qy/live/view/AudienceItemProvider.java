package com.lanlarex.qy.live.view;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.qy.vicq.R;

import io.agora.vlive.protocol.model.response.AudienceListResponse;

/** One audience avatar of the room's top bar; a tap on it is a child click of the adapter. */
class AudienceItemProvider extends BaseItemProvider<AudienceListResponse.AudienceInfo> {
    AudienceItemProvider(LiveRoomTopView.AudienceAdapter adapter) {
        addChildClickViewIds(R.id.user_avatar);
    }

    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_live_audience_avatar;
    }

    @Override
    public void convert(BaseViewHolder helper, AudienceListResponse.AudienceInfo item) {
        HeadImageView avatar = helper.getView(R.id.user_avatar);
        avatar.loadAvatar(item.appface);
    }
}
