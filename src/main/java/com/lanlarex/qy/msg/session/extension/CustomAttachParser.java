package com.lanlarex.qy.msg.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/** Rebuilds the app's custom attachments from their JSON; registered with the IM service by SessionHelper.init. */
public class CustomAttachParser implements MsgAttachmentParser {
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        JSONObject object;
        try {
            object = JSON.parseObject(json);
        } catch (RuntimeException e) {
            return null;
        }
        if (object == null) {
            return null;
        }
        int type = object.getIntValue(KEY_TYPE);
        CustomAttachment attachment;
        switch (type) {
            case CustomAttachmentType.GIFT:
                attachment = new GiftAttachment();
                break;
            case CustomAttachmentType.DYNAMIC_GIFT:
                attachment = new DynamicGiftAttachment();
                break;
            case CustomAttachmentType.TRUTH:
                attachment = new TruthAttachment();
                break;
            case CustomAttachmentType.TRUTH_QUESTION:
                attachment = new TruthQuestionAttachment();
                break;
            case CustomAttachmentType.BQMM:
                attachment = new BQMMValneZoAttachment();
                break;
            case CustomAttachmentType.DYNAMIC_COMMENT:
                attachment = new DynamicCommentAttachment();
                break;
            case CustomAttachmentType.SYSTEM_TIPS:
                attachment = new SystemTipsAttachment();
                break;
            case CustomAttachmentType.WARN:
                attachment = new IMWarnAttachment();
                break;
            case CustomAttachmentType.WARN_PAY:
                attachment = new IMWarnPayAttachment();
                break;
            case CustomAttachmentType.WARN_WORDS:
                attachment = new IMWarnWordsAttachment();
                break;
            case CustomAttachmentType.TIPS_WARN:
                attachment = new IMTipsWarnAttachment();
                break;
            case CustomAttachmentType.AVCHAT:
                attachment = new AVChatCustomAttachment();
                break;
            default:
                attachment = new DefaultCustomAttachment(type, object);
                break;
        }
        JSONObject data = object.getJSONObject(KEY_DATA);
        attachment.fromJson(data);
        return attachment;
    }

    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
