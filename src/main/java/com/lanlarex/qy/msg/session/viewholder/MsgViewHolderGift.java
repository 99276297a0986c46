/*
 * Renders a gift message's content. inflateContentView looks up the three views once in the
 * content layout. bindContentView fills them from the message's GiftAttachment each time the
 * holder is bound. The picture's address is built from the gift id through ApiUrls, not read from
 * the attachment.
 */
package com.lanlarex.qy.msg.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.msg.session.extension.GiftAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.qy.vicq.R;

/** A gift message: the gift's picture, its name and how many were sent. */
public class MsgViewHolderGift extends MsgViewHolderBase {
    protected ImageView giftImage;
    protected TextView giftName;
    protected TextView giftCount;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_gift;
    }

    @Override
    protected void inflateContentView() {
        giftImage = findView(R.id.message_item_gift_image);
        giftName = findView(R.id.message_item_gift_name);
        giftCount = findView(R.id.message_item_gift_count);
    }

    @Override
    protected void bindContentView() {
        // The cast requires that this holder is only bound to messages whose attachment is a
        // GiftAttachment or a subclass of it.
        GiftAttachment attachment = (GiftAttachment) message.getAttachment();
        if (attachment == null) {
            return;
        }
        giftName.setText(attachment.getGiftName());
        // For example, a giftNum of 3 shows "x3", and a count missing from the data, parsed as 0,
        // shows "x0".
        giftCount.setText("x" + attachment.getGiftNum());
        // Without a gift id, no picture request is made.
        if (attachment.getGiftID() != null) {
            Glide.with(context).load(ApiUrls.getGiftPic(attachment.getGiftID())).into(giftImage);
        }
    }
}
