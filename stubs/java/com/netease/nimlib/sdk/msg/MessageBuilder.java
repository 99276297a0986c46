// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.MessageBuilder): builds messages of the in-process IM service.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.InProcessIM;

import java.util.HashMap;

public final class MessageBuilder {
    private MessageBuilder() {
    }

    private static IMMessageImpl create(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType) {
        IMMessageImpl m = new IMMessageImpl(sessionId, type, msgType);
        m.setFromAccount(InProcessIM.get().getAccount());
        return m;
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        IMMessageImpl m = create(sessionId, sessionType, MsgTypeEnum.text);
        m.setContent(text);
        return m;
    }

    /** A voice message: the recorded file and its length in ms. */
    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, java.io.File file, long duration) {
        IMMessageImpl m = create(sessionId, sessionType, MsgTypeEnum.audio);
        m.setAttachment(new com.netease.nimlib.sdk.msg.attachment.AudioAttachment(file.getAbsolutePath(), duration));
        return m;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                                MsgAttachment attachment, CustomMessageConfig config) {
        IMMessageImpl m = create(sessionId, sessionType, MsgTypeEnum.custom);
        m.setContent(content);
        m.setAttachment(attachment);
        m.setConfig(config);
        return m;
    }

    /** An anchor for history queries: no content, only the session and a time (0 = now). */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        IMMessageImpl m = new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.undef);
        m.setTime(time);
        return m;
    }

    /** A new message (new uuid) carrying the content, attachment and extensions of {@code message}, for another session. */
    public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum sessionType) {
        IMMessageImpl m = create(sessionId, sessionType, message.getMsgType());
        m.setContent(message.getContent());
        m.setAttachment(message.getAttachment());
        m.setSubtype(message.getSubtype());
        m.setPushContent(message.getPushContent());
        if (message.getRemoteExtension() != null) {
            m.setRemoteExtension(new HashMap<>(message.getRemoteExtension()));
        }
        return m;
    }
}
