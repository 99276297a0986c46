/*
 * Shows an emoji-store message as either a sticker (content type 1) or a GIF scaled to a fixed
 * width. bindContentView caches the attachment, then layoutDirection sets padding and alignment by
 * message direction, then fillInfo shows one of the two views and loads its content. A tap opens
 * the sticker's detail screen or the GIF's large view, using the same cached attachment.
 */
package com.lanlarex.qy.msg.session.viewholder;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valnezo.sdk.activity.ImageDetail;
import com.valnezo.sdk.codec.tripledes.TripleDesUtil;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.activity.DTStoreEmojiDetailActivity;
import com.valnezo.store.widget.DTStoreMessageView;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.bqmm.BQMMContent;
import com.lanlarex.qy.msg.session.extension.BQMMValneZoAttachment;

import app.core.Logger;

public class MsgViewHolderBQMMValneZo extends MsgViewHolderBase {

    private DTStoreMessageView stickerView;
    private DTImageView gifView;
    /**
     * Set in bindContentView and read by layoutDirection, fillInfo and onItemClick. Each of them
     * returns early when it is null.
     */
    private BQMMValneZoAttachment attachment;
    protected LinearLayout parentLayout;

    private void fillInfo() {
        if (attachment == null) {
            return;
        }
        BQMMContent bqmmContent = attachment.getBQMMContent();
        // Only type 1 is drawn as a sticker by its code. Every other type is treated as a GIF.
        if (bqmmContent.getType() == 1) {//sticker
            stickerView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
            stickerView.showSticker(bqmmContent.getContent());
        } else {
            stickerView.setVisibility(View.GONE);
            gifView.setVisibility(View.VISIBLE);
            // The width is fixed at 120dp to match the sticker size, and the height keeps the
            // content's aspect ratio. For example, with a width of 360px and content of 300×150,
            // the height is round(1f*150*360/300) = 180. The 1f forces float maths, so the result
            // is rounded rather than truncated.
            int width = ScreenUtil.dip2px(120);
            int height = Math.round(1f * bqmmContent.getHeight() * width / bqmmContent.getWidth());
            Logger.getInstance().logDebug("bqmmContent.getContent():" + bqmmContent.getContent());
            Logger.getInstance().logDebug("TripleDesUtil.b(bqmmContent.getContent()):" + TripleDesUtil.decrypt(bqmmContent.getContent()));
            // The view is loaded with the content, its image id and the computed size.
            ValnezoStore.loadImageInto(gifView, bqmmContent.getContent(), bqmmContent.getImageId(), width, height);
        }
    }


    private void layoutDirection() {
        if (attachment == null) return;
        boolean isReceivedMessage = isReceivedMessage();
        // Received messages align to START with a wider start padding (26dp against 16dp). Sent
        // messages mirror this, aligning to END with 25dp on the end side.
        if (isReceivedMessage) {
            //left
            stickerView.setPadding(ScreenUtil.dip2px(26), ScreenUtil.dip2px(16), ScreenUtil.dip2px(16), ScreenUtil.dip2px(24));
            gifView.setPadding(ScreenUtil.dip2px(26), ScreenUtil.dip2px(16), ScreenUtil.dip2px(16), ScreenUtil.dip2px(24));
            ((LinearLayout.LayoutParams) stickerView.getLayoutParams()).gravity = Gravity.START;
            ((LinearLayout.LayoutParams) gifView.getLayoutParams()).gravity = Gravity.START;
            ((FrameLayout.LayoutParams) parentLayout.getLayoutParams()).gravity = Gravity.START;
        } else {
            //right
            stickerView.setPadding(ScreenUtil.dip2px(16), ScreenUtil.dip2px(16), ScreenUtil.dip2px(25), ScreenUtil.dip2px(24));
            gifView.setPadding(ScreenUtil.dip2px(16), ScreenUtil.dip2px(16), ScreenUtil.dip2px(25), ScreenUtil.dip2px(24));
            ((LinearLayout.LayoutParams) stickerView.getLayoutParams()).gravity = Gravity.END;
            ((LinearLayout.LayoutParams) gifView.getLayoutParams()).gravity = Gravity.END;
            ((FrameLayout.LayoutParams) parentLayout.getLayoutParams()).gravity = Gravity.END;
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_bqmm;
    }

    @Override
    protected void inflateContentView() {
        parentLayout = (LinearLayout) findView(R.id.message_item_bqmm_parent);
        stickerView = (DTStoreMessageView) findView(R.id.message_item_bqmm_sticker);
        // The sticker size is set once at inflate time and matches the 120dp GIF width used in
        // fillInfo.
        stickerView.setStickerSize(ScreenUtil.dip2px(120));
        gifView = (DTImageView) findView(R.id.message_item_bqmm_gif);
    }

    @Override
    protected void bindContentView() {
        attachment = (BQMMValneZoAttachment) message.getAttachment();
        layoutDirection();
        fillInfo();
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    /** A sticker opens its detail (package, download); a GIF opens its big view. */
    @Override
    protected void onItemClick() {
        // The base click handling runs first, before the content-specific screen is opened.
        super.onItemClick();
        BQMMContent content = attachment != null ? attachment.getBQMMContent() : null;
        if (content == null) {
            return;
        }
        if (content.getType() == 1) {
            // A sticker passes its content as emoji_code. The GIF branch passes the URL, id, width
            // and height so the large view can size itself.
            context.startActivity(new Intent(context, DTStoreEmojiDetailActivity.class).putExtra("emoji_code", content.getContent()));
        } else {
            context.startActivity(new Intent(context, ImageDetail.class).putExtra("gif_url", content.getContent())
                    .putExtra("gif_id", content.getImageId()).putExtra("gif_width", content.getWidth())
                    .putExtra("gif_height", content.getHeight()));
        }
    }

}
