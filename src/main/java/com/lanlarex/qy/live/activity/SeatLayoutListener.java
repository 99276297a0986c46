package com.lanlarex.qy.live.activity;

import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.lanlarex.qy.live.view.LiveHostSeatLayout;

import io.agora.vlive.protocol.model.model.SeatInfo;
import io.agora.vlive.protocol.model.response.AudienceListResponse;
import io.agora.vlive.ui.components.CameraTextureView;
import io.agora.vlive.ui.components.SeatItemDialog;

/** Seat layout listener for handling seat interactions */
class SeatLayoutListener implements LiveHostSeatLayout.SeatLayoutListener {
    final LiveRoomActivity activity;

    SeatLayoutListener(LiveRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public TextureView createVideoView(
            int index, int uid, boolean isLocal, boolean broadcaster, boolean muted, boolean self) {
        if (isLocal) {
            CameraTextureView videoView = new CameraTextureView(activity);
            int role = self ? 2 : broadcaster ? 0 : 1;
            final boolean enableAudio = muted ? false : true;
            activity.becomeHost(role, enableAudio ? 1 : 0);
            return videoView;
        }

        return activity.createRemoteTextureView(uid);
    }

    @Override
    public void onSeatUserClicked(int position, SeatInfo.User user) {
        if (activity.audienceList != null && user != null) {
            for (AudienceListResponse.AudienceInfo item : activity.audienceList) {
                if (item.userId.equals(user.userId)) {
                    activity.showUserInfoDialog(item);
                    break;
                }
            }
        }
    }

    @Override
    public void onSeatAudioChanged(int seatPosition, int audioStatus) {
        activity.audioMode = audioStatus;
        activity.getRtcEngine().muteLocalAudioStream(audioStatus != 1);
    }

    @Override
    public void onSeatAdapterAudienceApplyClicked(int position, View view) {
        activity.showHostInAudienceApply(position + 1);
    }

    @Override
    public void onSeatAdapterHostInviteClicked(int position, View view) {
        Log.d(LiveRoomActivity.TAG, "xdf onSeatAdapterHostInviteClicked: " + position);
        activity.updateUserDrawer(position);
    }

    @Override
    public void onSeatAdapterItemVideoRemoved(
            int position, int seatId, SurfaceView videoView, boolean isLocal, boolean isCurrent) {
        if (!isLocal) {
            activity.removeRemoteVideo(seatId);
            return;
        }
        if (!isCurrent) {
            if (!activity.isOwner) {
                activity.switchToAudience();
            }
            return;
        }
        activity.isHost = true;
        activity.hostSeatLayout.setHost(true);
        activity.bottomView.setRole(2);
    }

    @Override
    public void onSeatAdapterPositionClosed(int position, View view) {
        // DO NOTHING
    }

    @Override
    public void onSeatAdapterMoreClicked(
            int position, View ancMenu, int seatId, int availableStatus) {
        Log.d(LiveRoomActivity.TAG, "xdf more clicked: " + position);
        if (activity.isHost) {
            int role = activity.isOwner ? 1 : 2;
            new SeatItemDialog(
                            activity,
                            seatId,
                            availableStatus,
                            role,
                            ancMenu,
                            position,
                            (pos, status) -> {
                                Log.d(LiveRoomActivity.TAG, "xdf pos: " + pos + ", " + status);
                                activity.onSeatItemOperation(pos, status);
                            })
                    .show();
        }
    }
}
