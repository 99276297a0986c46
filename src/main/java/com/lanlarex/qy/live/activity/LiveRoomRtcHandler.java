/*
 * Reacts to RTC engine events for a live room. Speaker volume reports drive the speaking
 * indicators, and the owner joining or leaving toggles the remote video view for audience members
 * of video rooms. Each handler reads shared state on the activity (roomInfo, ownerId, isOwner,
 * isPkActive) and posts view changes through runOnUiThread. Relay events are only logged, and a
 * publish state of 1 on the room's own channel shows the owner a toast.
 */
package com.lanlarex.qy.live.activity;

import android.util.Log;
import android.view.TextureView;

import app.util.CommonUtils;
import app.util.UidConverter;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.List;

class LiveRoomRtcHandler extends IRtcEngineEventHandler {
    final LiveRoomActivity liveRoomActivity;
    
    LiveRoomRtcHandler(LiveRoomActivity activity) {
        liveRoomActivity = activity;
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        Log.d(LiveRoomActivity.TAG, "xdf speaker " + speakers);
        if (speakers != null) {
            List<String> speakerList = new ArrayList<>();
            for (int i = 0; i < speakers.length; i ++) {
                Log.d(LiveRoomActivity.TAG, "xdf speaker " + i + ", " + speakers[i].uid);
                // A uid of 0 is reported as hostUserId and any other uid as its decimal string, so
                // speakers with uids 0 and 5021 become [hostUserId, "5021"].
                if (speakers[i].uid == 0) {
                    speakerList.add(liveRoomActivity.hostUserId);
                } else {
                    speakerList.add(String.valueOf(speakers[i].uid));
                }
            }
            liveRoomActivity.runOnUiThread(() -> {
                // The top bar shows speaking only when ownerId is among this batch of speakers.
                liveRoomActivity.topView.setSpeaking(speakerList.contains(liveRoomActivity.ownerId));
                liveRoomActivity.audioHostLayout.setSpeakers(speakerList);
            });
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        // Without roomInfo there is no way to tell whether the room has video, so the event is
        // ignored.
        if (liveRoomActivity.roomInfo == null) {
            Log.w(LiveRoomActivity.TAG, "No room info");
            return;
        }
        if (liveRoomActivity.roomInfo.hasVideo() && !liveRoomActivity.isOwner) {
            // Video room to set-up a remote view
            if (UidConverter.toUid(liveRoomActivity.ownerId) == uid) {
                liveRoomActivity.runOnUiThread(() -> {
                    // While a PK is active, the owner joining does not replace the video
                    // container's contents.
                    if (!liveRoomActivity.isPkActive) {
                        Log.d(LiveRoomActivity.TAG, "xdf show remote preview");
                        TextureView textureView = liveRoomActivity.createRemoteTextureView(uid);
                        liveRoomActivity.videoContainer.removeAllViews();
                        liveRoomActivity.videoContainer.addView(textureView);
                        liveRoomActivity.isLiveActive = true;
                        liveRoomActivity.onFirstFrameReady("video");
                    }
                });
            }
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        super.onUserOffline(uid, reason);
        if (liveRoomActivity.roomInfo == null) {
            Log.w(LiveRoomActivity.TAG, "No room info");
            return;
        }
        if (liveRoomActivity.roomInfo.hasVideo() && !liveRoomActivity.isOwner) {
            if (UidConverter.toUid(liveRoomActivity.ownerId) == uid) {
                // remote is the owner, remove the remote window
                liveRoomActivity.runOnUiThread(() -> {
                    Log.d(LiveRoomActivity.TAG, "xdf remove remote preview");
                    // The container is cleared even during a PK, but showHostOnCall is called only
                    // when no PK is active; isLiveActive is reset in both cases.
                    liveRoomActivity.videoContainer.removeAllViews();
                    if (!liveRoomActivity.isPkActive) {
                        liveRoomActivity.showHostOnCall();
                    }
                    liveRoomActivity.isLiveActive = false;
                });
            }
        }
    }

    @Override
    public void onChannelMediaRelayEvent(int code) {
        Log.d(LiveRoomActivity.TAG, "xdf join relay event " + code);
    }

    @Override
    public void onChannelMediaRelayStateChanged(int state, int code) {
        Log.d(LiveRoomActivity.TAG, "xdf join relay " + state + ", " + code);
    }

    @Override
    public void onVideoPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
        Log.d(LiveRoomActivity.TAG, "xdf video publish state " + oldState + " to " + newState);
        // Only a new state of 1 on the channel named in roomInfo matters, and only the owner gets
        // the toast.
        if (newState == 1) {
            if (liveRoomActivity.roomInfo != null && liveRoomActivity.roomInfo.channelName != null
                    && liveRoomActivity.roomInfo.channelName.equals(channel)) {
                if (liveRoomActivity.isOwner)
                    liveRoomActivity.runOnUiThread(() -> {
                        CommonUtils.showToast("Not publishing video");
                    });
            }
        }
    }
}
