/*
 * Callbacks between the call logic and the call screen: preview and remote view setup, viewport
 * and video size, camera switching, mic muting, state changes, connection and peer join, per-user
 * video state, and duration ticks in seconds.
 */
package com.lanlarex.qy.agora.helper;

import android.view.TextureView;

import com.lanlarex.qy.view.video.AgoraVideoInfo;

/**
 * 通话过程中的监听
 *
 */
public interface AVChatViewListener {
    void setPreviewListener(AgoraVideoInfo agoraVideoInfo);
    void setLocalVideoEnabled(boolean muteRemoteAudio);
    void switchCamera();
    void setViewport(int x1, int y1, int width, int height);
    void setRemoteView(TextureView textureView);
    void startPreview();
    void setVideoSize(int videoWidth, int videoHeight);
    void stopPreview();
    void onStateChanged(AgoraAVChatState avChatState);
    void onCallConnected();
    void onPeerJoined();
    void setMicMuted(boolean mute);
    void onUserVideoState(int uid,boolean hasvideo);
    // 计时
    void onDurationTick(long seconds);

}
