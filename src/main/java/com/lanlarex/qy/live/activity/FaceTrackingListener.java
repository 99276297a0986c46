package com.lanlarex.qy.live.activity;

import android.util.Log;

import live.vicq.beauty.IFaceListener;

/** Listener for face tracking result */
class FaceTrackingListener implements IFaceListener {
    final LiveRoomActivity activity;

    FaceTrackingListener(LiveRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTracking(final int faceCount) {
        if (System.currentTimeMillis() - activity.joinTime < 1000) {
            return;
        }
        if (activity.joinResultCode != faceCount) {
            activity.joinResultCode = faceCount;
        } else {
            return;
        }
        activity.runOnUiThread(
                () -> {
                    Log.d(LiveRoomActivity.TAG, "xdf facec found: " + faceCount);
                    if (faceCount <= 0) {
                        activity.startNoFaceCountdown();
                    } else {
                        activity.hideCountdown();
                    }
                });
    }
}
