// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.constant.SessionTypeEnum): kind of conversation.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None, P2P, Team, SUPER_TEAM, System, ChatRoom
}
