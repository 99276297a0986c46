/*
 * Where a chat starts from; AVChatLauncher.parseChatSource maps strings to these.
 */
package com.lanlarex.qy.agora.helper;

/**
 * 音视频聊天来源
 */
public enum AVChatFromType {

    IM,
    Fast,
    Mission,
    Feed,

}
