// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.attachment.MsgAttachment): a message attachment, carried as JSON.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
