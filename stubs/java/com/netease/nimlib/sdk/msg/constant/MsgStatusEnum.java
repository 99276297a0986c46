// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.constant.MsgStatusEnum): delivery state of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    draft, sending, success, fail, read, unread
}
