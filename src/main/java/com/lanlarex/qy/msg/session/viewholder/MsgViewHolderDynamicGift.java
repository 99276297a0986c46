/*
 * Adds a moment preview card and a tip line on top of the gift message display it inherits.
 * bindContentView first binds the gift part. It then sets the parent and the card to a width that
 * leaves room for avatars and bubble margins. If the attachment carries a moment, the card is
 * filled with the moment's first image or video poster and its text, and it opens the moment when
 * tapped. Otherwise the card is hidden.
 */
package com.lanlarex.qy.msg.session.viewholder;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.ImageLoader;
import util.ScreenInfo;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.dynamic.Dynamic;
import com.lanlarex.qy.bean.dynamic.DynamicImg;
import com.lanlarex.qy.msg.session.extension.DynamicGiftAttachment;

import app.route.AppRouter;

public class MsgViewHolderDynamicGift extends MsgViewHolderGift {

    private View mParentLayout;
    private ImageView mTopPlayView;
    private ImageView mTopImg;
    private TextView mTopContentView;
    private View mTopView;
    private TextView mTipsView;

    @Override
    protected void bindContentView() {
        // The gift content is bound by the parent first, and this method only adds the card around
        // it.
        super.bindContentView();
        Resources resources = context.getResources();
        // Unlike the comment holder, the bubble head margin is subtracted here too. For example,
        // on a 1080px screen with a 120px avatar, a 24px margin and 36px for 12dp, the width is
        // 1080 - (120+24+36)*2 = 720.
        int width = (int) (ScreenInfo.screenWidth -
                (resources.getDimension(R.dimen.avatar_size_in_session) + resources.getDimension(R.dimen.bubble_head_margin_horizontal) + ScreenUtil.dip2px(12)) * 2);
        mParentLayout.getLayoutParams().width = width;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTopView.getLayoutParams();
        // The card takes the same width as the parent.
        layoutParams.width = width;

        DynamicGiftAttachment attachment = (DynamicGiftAttachment) message.getAttachment();

        // Without an attachment or a moment, only the gift part shows.
        if (attachment != null && attachment.getDynamic() != null) {
            final Dynamic dynamic = attachment.getDynamic();
            mTopView.setVisibility(View.VISIBLE);
            String imageUrl = null;
            if (dynamic.getType().equals("pic") && dynamic.getImgs() != null && dynamic.getImgs().size() > 0) {
                mTopPlayView.setVisibility(View.GONE);
                imageUrl = ((DynamicImg) dynamic.getImgs().get(0)).getUrl();
            } else if (dynamic.getVideo() != null) {
                mTopPlayView.setVisibility(View.VISIBLE);
                imageUrl = dynamic.getVideo().getPost();
            }
            ImageLoader.loadImage(mTopImg, imageUrl);
            mTopContentView.setText(attachment.getDynamic().getContent());
            mTopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppRouter.openDynamicDetailRequest(0, dynamic, 0);
                }
            });
            mTopView.setOnLongClickListener(longClickListener);
            // Received messages always get gift tip 1. Sent ones get gift tip 2 if the moment is
            // marked iszan, and the comment tip otherwise.
            if (isReceivedMessage()) {
                mTipsView.setText(CommonUtils.getString(R.string.dynamic_gift_tips1));
            } else {
                if (dynamic.isIszan()) {
                    mTipsView.setText(CommonUtils.getString(R.string.dynamic_gift_tips2));
                } else {
                    mTipsView.setText(CommonUtils.getString(R.string.dynamic_comment_tips1));
                }
            }
        } else {
            mTopView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_dynamic_gift;
    }

    @Override
    protected void inflateContentView() {
        // The parent inflates first so the gift views exist before super.bindContentView uses
        // them.
        super.inflateContentView();
        mParentLayout = view.findViewById(R.id.msg_item_dynamic_gift_parent);
        mTopPlayView = view.findViewById(R.id.message_item_dynamic_gift_top_play_img);
        mTopView = view.findViewById(R.id.message_item_dynamic_gift_top);
        mTopImg = view.findViewById(R.id.message_item_dynamic_gift_top_img);
        mTopContentView = view.findViewById(R.id.message_item_dynamic_gift_top_content);
        mTipsView = view.findViewById(R.id.msg_item_dynamic_tips);
    }
}
