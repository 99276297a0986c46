package com.lanlarex.qy.view.video;

/** Told when the captured video's size or orientation changes. */
public interface AgoraVideoInfo {
    void onVideoChanged(int videoCaptureWidth, int videoCaptureHeight, boolean isPortraitMode);
}
