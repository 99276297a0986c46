/*
 * Shows a comment on a moment as a text bubble, with an optional top card that previews the
 * moment. When the attachment has emoji content, that content replaces the message text before the
 * base text binding runs. The parent and the card are then widened to fit between the avatars, and
 * the card shows the moment's first image or video poster. With no emoji content, only the base
 * text is bound and the card is hidden. layoutDirection aligns both the parent and the body to the
 * message's side.
 */
package com.lanlarex.qy.msg.session.viewholder;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.ImageLoader;
import util.ScreenInfo;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.dynamic.Dynamic;
import com.lanlarex.qy.bean.dynamic.DynamicImg;
import com.lanlarex.qy.msg.session.extension.DynamicCommentAttachment;

import app.route.AppRouter;

public class MsgViewHolderDynamicComment extends MsgViewHolderText {
    private LinearLayout parentLayout;
    private ImageView mTopPlayView;
    private ImageView mTopImg;
    private TextView mTopContentView;
    private View mTopView;
    private TextView mTipsView;

    @Override
    protected void bindContentView() {
        DynamicCommentAttachment attachment = (DynamicCommentAttachment) message.getAttachment();
        // With no attachment or no BQMM content, only super.bindContentView() runs on the message's
        // own content, and the top card is hidden.
        if (attachment != null && attachment.getBQMMContent() != null) {
            // This writes into the message object itself, so the base binding reads the emoji
            // content as the text.
            message.setContent(attachment.getBQMMContent().getContent());
            super.bindContentView();
            Resources resources = context.getResources();
            // The width is the screen minus an avatar plus 12dp on each side. For example, a
            // 1080px screen with a 120px avatar and 36px for 12dp gives 1080 - (120+36)*2 = 768.
            int width = (int) (ScreenInfo.screenWidth - (resources.getDimension(R.dimen.avatar_size_in_session) + ScreenUtil.dip2px(12)) * 2);
            parentLayout.getLayoutParams().width = width;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTopView.getLayoutParams();
            // The card is narrower than the parent by two bubble head margins.
            layoutParams.width = (int) (width - resources.getDimension(R.dimen.bubble_head_margin_horizontal) * 2);

            if (attachment.getDynamic() != null) {
                final Dynamic dynamic = attachment.getDynamic();
                mTopView.setVisibility(View.VISIBLE);
                String imageUrl = null;
                // A "pic" moment with at least one image uses the first image and hides the play
                // icon. Otherwise the video poster is used and the play icon is shown. With
                // neither, a null URL goes to the loader and the play icon keeps its previous
                // visibility.
                if (dynamic.getType().equals("pic") && dynamic.getImgs() != null && dynamic.getImgs().size() > 0) {
                    mTopPlayView.setVisibility(View.GONE);
                    imageUrl = ((DynamicImg) dynamic.getImgs().get(0)).getUrl();
                } else if (dynamic.getVideo() != null) {
                    mTopPlayView.setVisibility(View.VISIBLE);
                    imageUrl = dynamic.getVideo().getPost();
                }
                ImageLoader.loadImage(mTopImg, imageUrl);
                mTopContentView.setText(dynamic.getContent());
                mTopView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppRouter.openDynamicDetailRequest(0, dynamic, 0);
                    }
                });
                // The card reuses the base long-click listener, so a long press on it acts like
                // one on the bubble.
                mTopView.setOnLongClickListener(longClickListener);
                // The liked text appears only for received messages whose moment is marked iszan.
                // Every other case gets the comment tip.
                if (isReceivedMessage() && dynamic.isIszan()) {
                    mTipsView.setText(CommonUtils.getString(R.string.liked_your_moment));
                } else {
                    mTipsView.setText(CommonUtils.getString(R.string.dynamic_comment_tips1));
                }
            } else {
                mTopView.setVisibility(View.GONE);
            }
        } else {
            super.bindContentView();
            mTopView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_dynamic_comment;
    }

    @Override
    protected void inflateContentView() {
        parentLayout = view.findViewById(R.id.message_item_dynamic_parent);
        mTopPlayView = view.findViewById(R.id.message_item_dynamic_gift_top_play_img);
        mTopView = view.findViewById(R.id.message_item_dynamic_gift_top);
        mTopImg = view.findViewById(R.id.message_item_dynamic_gift_top_img);
        mTopContentView = view.findViewById(R.id.message_item_dynamic_gift_top_content);
        mTipsView = view.findViewById(R.id.msg_item_dynamic_tips);
    }

    @Override
    protected void layoutDirection() {
        // The base direction layout runs first, and then both gravities are overridden for this
        // layout.
        super.layoutDirection();
        if (isReceivedMessage()) {
            ((FrameLayout.LayoutParams) parentLayout.getLayoutParams()).gravity = Gravity.START;
            ((LinearLayout.LayoutParams) bodyParentView.getLayoutParams()).gravity = Gravity.START;
        } else {
            ((FrameLayout.LayoutParams) parentLayout.getLayoutParams()).gravity = Gravity.END;
            ((LinearLayout.LayoutParams) bodyParentView.getLayoutParams()).gravity = Gravity.END;
        }
    }
}
