// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser): turns a custom attachment's JSON back into an object.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachmentParser extends Serializable {
    MsgAttachment parse(String attach);
}
