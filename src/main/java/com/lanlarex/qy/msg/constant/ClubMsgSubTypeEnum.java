/*
 * Second-level message kinds, each with a numeric value and a tip text; getClubMsgTypeEnum maps an
 * IM message onto one of them.
 */
package com.lanlarex.qy.msg.constant;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 二级分类
 */
public enum ClubMsgSubTypeEnum {
    undef(-1, "Unknown"),
    video_im_chat(1011, "视频IM聊天"),
    video_im_update(1012, "视频IM聊天通知");

    private final int value;

    final String sendMessageTip;

    ClubMsgSubTypeEnum(int value, String sendMessageTip) {
        this.value = value;
        this.sendMessageTip = sendMessageTip;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Any non-null message type yields video_im_chat and a null type yields undef; the attachment
     * is not consulted.
     */
    private static ClubMsgSubTypeEnum resolveSubType(MsgTypeEnum typeEnum, MsgAttachment msgAttachment) {
        if (typeEnum != null) {
            //定制化二级分类规则
            return ClubMsgSubTypeEnum.video_im_chat;
        } else {
            return undef;
        }
    }

    /**
     * message must be non-null, since its type and attachment are read directly.
     */
    public static ClubMsgSubTypeEnum getClubMsgTypeEnum(IMMessage message) {
        return resolveSubType(message.getMsgType(), message.getAttachment());
    }
}
