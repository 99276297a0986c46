/*
 * Ringing states of a call, as plain constants without behavior.
 */
package com.lanlarex.qy.agora.helper;

/**
 * 语音视频呼叫状态枚举
 *
 */
public enum AgoraAVChatRing {

    STOP,
    OUT_TO,
    RING,
    NO_RESPONSE,
}
