package com.lanlarex.qy.agora.helper;

/**
 * Where a call stands: no call, ringing out or in (audio or video), or connected (audio or video).
 */
public enum AgoraAVChatState {
    INVALID(0),
    OUTGOING_AUDIO_CALLING(1),
    OUTGOING_VIDEO_CALLING(2),
    INCOMING_AUDIO_CALLING(3),
    INCOMING_VIDEO_CALLING(4),
    AUDIO(5),
    VIDEO(6);

    private final int value;

    AgoraAVChatState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
