package com.netease.nim.uikit.business.session.helper;

import android.text.TextUtils;

import com.lanlarex.qy.VicqApplication;
import com.lanlarex.qy.bean.dynamic.Dynamic;
import com.lanlarex.qy.bqmm.BQMMContent;
import com.lanlarex.qy.msg.WarnTips;
import com.lanlarex.qy.msg.session.extension.DynamicCommentAttachment;
import com.lanlarex.qy.msg.session.extension.IMTipsWarnAttachment;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.vicq.R;

import java.util.HashMap;
import java.util.Map;

import app.util.CommonUtils;

/** Builds the app's special chat messages (moment comments, warning tips) and decorates outgoing ones. */
public final class MessageContentHelper {
    public static final String KEY_BUBBLE = "bubble";

    private MessageContentHelper() {
    }

    /** Marks the message with the sender's sweetness level, which draws it in the close-friend bubble. */
    public static void addBubble(EnergyQMDBean bean, IMMessage message) {
        if (bean == null || message == null || bean.getSweetLevel() <= 0) {
            return;
        }
        Map<String, Object> ext = message.getRemoteExtension() == null ? new HashMap<>() : new HashMap<>(message.getRemoteExtension());
        ext.put(KEY_BUBBLE, bean.getSweetLevel());
        message.setRemoteExtension(ext);
    }

    /** A comment (or like) on {@code dynamic} sent to its author as a chat message. */
    public static IMMessage createCustomDynamicCommentMessage(String sessionId, SessionTypeEnum sessionType, String content, Dynamic dynamic) {
        DynamicCommentAttachment attachment = new DynamicCommentAttachment();
        attachment.setBQMMContent(new BQMMContent(0, content));
        attachment.setDynamic(dynamic);
        IMMessage message = MessageBuilder.createCustomMessage(sessionId, sessionType, content, attachment, new CustomMessageConfig());
        message.setPushContent(content);
        return message;
    }

    /**
     * A warning tip shown in a chat ({@code sessionId}, or the chat on screen when null), dated {@code time}. With
     * {@code save} it is stored in the local history (not sent) and shown at once; it is also kept in WarnTips.messages.
     */
    public static IMMessage createWarnTipsMessage(String msg, int level, boolean save, String title, long time,
                                                  String sessionId, Map<String, Object> extension) {
        String account = !TextUtils.isEmpty(sessionId) ? sessionId : VicqApplication.routeTarget;
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        IMTipsWarnAttachment attachment = new IMTipsWarnAttachment();
        attachment.setMsg(msg);
        attachment.setTitle(title);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        config.enablePush = false;
        IMMessage message = MessageBuilder.createCustomMessage(account, SessionTypeEnum.P2P, msg, attachment, config);
        message.setStatus(MsgStatusEnum.success);
        Map<String, Object> ext = extension == null ? new HashMap<>() : new HashMap<>(extension);
        ext.put("level", level);
        message.setLocalExtension(ext);
        if (save) {
            NIMClient.getService(MsgService.class).saveMessageToLocalEx(message, true, time);
        }
        WarnTips.messages.add(message);
        return message;
    }

    /** The text shown for a custom message this version cannot draw (code 0) or for a tip code. */
    public static String getTipsContent(int code) {
        switch (code) {
            case 0:
                return CommonUtils.getString(R.string.nim_status_bar_unsupported_message);
            case 1:
                return CommonUtils.getString(R.string.nim_status_bar_custom_message);
            default:
                return CommonUtils.getString(R.string.im_sq_tip);
        }
    }
}
