/*
 * Call media type with an integer code. typeOfValue maps a code back to its constant, and any
 * unmatched code, such as -1, gives UNKNOWN.
 */
package com.lanlarex.qy.agora.helper;

/**
 * 语音视频类型枚举
 *
 */
public enum AgoraAVChatType{
    UNKNOWN(-1),//未知
    AUDIO(1), // 语音
    VIDEO(2); // 视频

    private int value;

    private AgoraAVChatType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static AgoraAVChatType typeOfValue(int typeValue){
        for (AgoraAVChatType item : AgoraAVChatType.values()) {
            if (item.getValue() == typeValue) {
                return item;
            }
        }
        return UNKNOWN;
    }

}
