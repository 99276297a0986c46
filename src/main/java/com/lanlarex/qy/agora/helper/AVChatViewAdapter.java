/*
 * Gives every AVChatViewListener method an empty body except setRemoteView. A subclass overrides
 * only the callbacks it needs and must still implement setRemoteView.
 */
package com.lanlarex.qy.agora.helper;

import com.lanlarex.qy.view.video.AgoraVideoInfo;

/**
 * 通话过程中的监听
 *
 */
public abstract class AVChatViewAdapter implements AVChatViewListener {
    @Override
    public void setPreviewListener(AgoraVideoInfo agoraVideoInfo) {

    }

    @Override
    public void setLocalVideoEnabled(boolean muteRemoteAudio) {

    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void setViewport(int x1, int y1, int width, int height) {

    }

    @Override
    public void startPreview() {

    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {

    }

    @Override
    public void stopPreview() {

    }

    @Override
    public void onStateChanged(AgoraAVChatState avChatState) {

    }

    @Override
    public void onCallConnected() {

    }

    @Override
    public void onPeerJoined() {

    }

    @Override
    public void setMicMuted(boolean mute) {

    }

    // 计时
    @Override
    public void onDurationTick(long seconds) {

    }

    @Override
    public void onUserVideoState(int uid,boolean hasvideo){

    }
}
