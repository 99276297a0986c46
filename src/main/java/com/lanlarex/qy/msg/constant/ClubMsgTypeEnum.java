/*
 * First-level message kinds used by the app, each with a numeric value and a tip text.
 * getClubMsgTypeEnum turns an IM message into one of them by reading the SDK message type and, for
 * custom messages, the class of the attachment. isBarMessage builds on that result.
 */
package com.lanlarex.qy.msg.constant;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.lanlarex.qy.msg.session.extension.AVChatCustomAttachment;
import com.lanlarex.qy.msg.session.extension.BQMMValneZoAttachment;
import com.lanlarex.qy.msg.session.extension.DynamicCommentAttachment;
import com.lanlarex.qy.msg.session.extension.DynamicGiftAttachment;
import com.lanlarex.qy.msg.session.extension.GiftAttachment;
import com.lanlarex.qy.msg.session.extension.IMTipsWarnAttachment;
import com.lanlarex.qy.msg.session.extension.IMWarnAttachment;
import com.lanlarex.qy.msg.session.extension.IMWarnPayAttachment;
import com.lanlarex.qy.msg.session.extension.IMWarnWordsAttachment;
import com.lanlarex.qy.msg.session.extension.SystemTipsAttachment;
import com.lanlarex.qy.msg.session.extension.TruthAttachment;
import com.lanlarex.qy.msg.session.extension.TruthQuestionAttachment;

/**
 * 一级分类
 */
public enum ClubMsgTypeEnum {
    /**
     * The values are -1 for unknown, 0 to 10 for the basic kinds, 100 for a generic custom
     * message, and 1001 and above for the app's own custom kinds.
     */
    undef(-1, "Unknown"),
    text(0, ""),
    image(1, "图片"),
    audio(2, "语音"),
    video(3, "视频"),
    location(4, "位置"),
    notification(5, "通知消息"),
    file(6, "文件"),
    avchat(7, "音视频通话"),
    avchat_audio(8, "音频通话"),
    avchat_video(9, "视频通话"),
    tip(10, "提醒消息"),
    custom(100, "自定义消息"),
    custom_gift(1001, "礼物消息"),
    custom_truth_request(1002, "私密真心话,发起"),
    custom_truth_question(1003, "私密真心话,问答"),
    custom_bqmm_big_face(1004, "表情云大表情消息"),
    custom_system_tips(1005, "系统提示金币，豆，亲密度变化通知"),
    custom_bar_text(1006, "阅后即焚，文本"),
    custom_bar_audio(1007, "阅后即焚，语音"),
    custom_bar_image(1008, "阅后即焚，图片"),
    custom_warn(1009, "IM警告消息"),
    custom_tips(1010, "IM提示消息"),
    custom_huati(1011, "趣味话题"),
    custom_kefu(1012, "客服消息"),
    custom_dynamic_gift(1013, "动态礼物消息"),
    custom_dynamic_comment(1014, "动态评论消息"),
    custom_pushgirl(2001, "推女票");

    private final int value;

    /**
     * Package-private tip text, which is empty for plain text.
     */
    final String sendMessageTip;

    ClubMsgTypeEnum(int value, String sendMessageTip) {
        this.value = value;
        this.sendMessageTip = sendMessageTip;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Each basic SDK type maps to the constant of the same name, and custom is split by attachment
     * class below. Any other type, including null, gives undef.
     */
    private static ClubMsgTypeEnum resolveType(MsgTypeEnum typeEnum, MsgAttachment msgAttachment) {
        if (typeEnum == MsgTypeEnum.text) {
            return ClubMsgTypeEnum.text;
        } else if (typeEnum == MsgTypeEnum.image) {
            return ClubMsgTypeEnum.image;
        } else if (typeEnum == MsgTypeEnum.audio) {
            return ClubMsgTypeEnum.audio;
        } else if (typeEnum == MsgTypeEnum.video) {
            return ClubMsgTypeEnum.video;
        } else if (typeEnum == MsgTypeEnum.location) {
            return ClubMsgTypeEnum.location;
        } else if (typeEnum == MsgTypeEnum.notification) {
            return ClubMsgTypeEnum.notification;
        } else if (typeEnum == MsgTypeEnum.file) {
            return ClubMsgTypeEnum.file;
        } else if (typeEnum == MsgTypeEnum.tip) {
            return ClubMsgTypeEnum.tip;
        } else if (typeEnum == MsgTypeEnum.custom) {
            // A custom message with no attachment, or with one that matches none of the tests
            // below, falls through to plain custom. The tests run in order and the first match
            // wins, so an attachment that is both a TruthAttachment and a later class is reported
            // as custom_truth_request.
            if (msgAttachment != null) {
                if (msgAttachment instanceof GiftAttachment) {
                    // Only reached for a GiftAttachment, so a DynamicGiftAttachment is told apart
                    // only when it is also a GiftAttachment. Reordering these checks would change
                    // which constant wins.
                    if (msgAttachment instanceof DynamicGiftAttachment) {
                        return ClubMsgTypeEnum.custom_dynamic_gift;
                    } else {
                        return ClubMsgTypeEnum.custom_gift;
                    }
                }
                if (msgAttachment instanceof TruthAttachment) {
                    return ClubMsgTypeEnum.custom_truth_request;
                }
                if (msgAttachment instanceof TruthQuestionAttachment) {
                    return ClubMsgTypeEnum.custom_truth_question;
                }
                if (msgAttachment instanceof BQMMValneZoAttachment) {
                    // Same pattern as gifts: the more specific comment attachment is tested inside
                    // the BQMMValneZoAttachment branch before the big-face fallback.
                    if (msgAttachment instanceof DynamicCommentAttachment) {
                        return ClubMsgTypeEnum.custom_dynamic_comment;
                    } else {
                        return ClubMsgTypeEnum.custom_bqmm_big_face;
                    }
                }
                if (msgAttachment instanceof SystemTipsAttachment) {
                    return ClubMsgTypeEnum.custom_system_tips;
                }
                // All three warning attachment classes collapse into the single custom_warn value.
                if (msgAttachment instanceof IMWarnPayAttachment || msgAttachment instanceof IMWarnWordsAttachment
                        || msgAttachment instanceof IMWarnAttachment) {
                    return ClubMsgTypeEnum.custom_warn;
                }
                if (msgAttachment instanceof IMTipsWarnAttachment) {
                    return ClubMsgTypeEnum.custom_tips;
                }
                // The call kind comes from the attachment's type field: 3 gives avchat_audio and
                // every other value gives avchat_video, so a type of 2 reports a video call.
                if (msgAttachment instanceof AVChatCustomAttachment) {
                    int type = ((AVChatCustomAttachment) msgAttachment).getType();
                    if (type == 3) {
                        return ClubMsgTypeEnum.avchat_audio;
                    }
                    return ClubMsgTypeEnum.avchat_video;
                }
            }
            return ClubMsgTypeEnum.custom;
        } else {
            return undef;
        }
    }

    /**
     * message must be non-null, since its type and attachment are read directly.
     */
    public static ClubMsgTypeEnum getClubMsgTypeEnum(IMMessage message) {
        return resolveType(message.getMsgType(), message.getAttachment());
    }

    /**
     * True only when the resolved type is one of the three custom_bar constants, for text, audio
     * or image.
     */
    public static boolean isBarMessage(IMMessage message) {
        ClubMsgTypeEnum typeEnum = ClubMsgTypeEnum.getClubMsgTypeEnum(message);
        return typeEnum == ClubMsgTypeEnum.custom_bar_audio ||
                typeEnum == ClubMsgTypeEnum.custom_bar_image ||
                typeEnum == ClubMsgTypeEnum.custom_bar_text;
    }
}
