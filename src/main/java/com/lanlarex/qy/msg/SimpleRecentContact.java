/*
 * Abstract RecentContact base that gives fixed answers for much of the interface. The session type
 * is P2P, and message id, content, status, attachment, type and extension are null. Time, unread
 * count and tag are zero, and the setters discard their argument. Subclasses supply only the
 * members not implemented here.
 */
package com.lanlarex.qy.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Map;

public abstract class SimpleRecentContact implements RecentContact {
    @Override
    public SessionTypeEnum getSessionType() {
        return SessionTypeEnum.P2P;
    }

    @Override
    public String getRecentMessageId() {
        return null;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public long getTime() {
        return 0;
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return null;
    }

    /**
     * The status, extension and tag setters store nothing, so the matching getters keep returning
     * null or 0 after a call.
     */
    @Override
    public void setMsgStatus(MsgStatusEnum msgStatusEnum) {

    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    @Override
    public MsgAttachment getAttachment() {
        return null;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return null;
    }

    @Override
    public Map<String, Object> getExtension() {
        return null;
    }

    @Override
    public void setExtension(Map<String, Object> map) {

    }

    @Override
    public long getTag() {
        return 0;
    }

    @Override
    public void setTag(long l) {

    }
}
