package com.lanlarex.qy.live.activity;

import android.util.Log;

import app.util.AppStartHelper;
import app.util.CommonUtils;

import com.qy.vicq.R;
import com.lanlarex.qy.bean.GameInfo;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;

import stats.StatsReporter;

import io.agora.vlive.agora.rtm.model.PKInfoMessage;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;

/** Callback for room enter request */
class EnterRoomCallback extends TypedJsonResponseHandler {
    final LiveRoomActivity activity;

    EnterRoomCallback(LiveRoomActivity activity, Class clz) {
        super(clz);
        this.activity = activity;
    }

    @Override
    public void onFailure(Throwable error) {
        error.printStackTrace();
        Log.d(LiveRoomActivity.TAG, "xdf enterRoom failed: " + error.getMessage());
        CommonUtils.showToast(CommonUtils.getString(R.string.fail_to_net));
    }

    @Override
    public void onSuccess(Object response) {
        handleEnterRoom((EnterRoomResponse) response);
    }

    public void handleEnterRoom(EnterRoomResponse response) {
        if (response.code != 1
                || ((response.data == null) || (response.data.room == null))) {
            CommonUtils.showToast(response.msg);
            activity.finish();
            return;
        }

        activity.roomInfo = response.data.room;
        activity.bottomView.setIsParty(activity.roomInfo.isParty());

        // State 0 means the room has ended
        if (response.data.room.state == 0) {
            activity.endLiveRoom();
            return;
        }

        /** Update UI with room info */
        activity.topView.setRoomInfo(response.data.room);
        activity.ownerId = String.valueOf(response.data.room.ownerId);
        if (activity.hostUserId.equals(activity.ownerId)) {
            activity.setOwner2();
        }
        activity.updateSeats(response.data.room.coVideoSeats);

        String channelName = response.data.room.channelName;
        activity.joinRtcChannel(channelName);
        activity.joinRtmChannel(channelName);
        StatsReporter.getInstance()
                .reportEnterRoom(
                        activity.roomId,
                        activity.ownerId,
                        activity.hostUserId,
                        activity.roomInfo.type == 2
                                && activity.roomInfo.state == 1);

        if (!activity.isOwner
                && activity.roomInfo.type == 2
                && activity.isSingleGuestOnSeat(response.data.room)) {
            activity.firstFramePending = true;
            activity.onFirstFrameReady("host_on_call");
        } else if (!activity.isOwner
                && activity.roomInfo.type == 2
                && !activity.roomInfo.hasVideo()) {
            activity.startFirstFrameTimeout();
            activity.handler.postDelayed(() -> activity.onFirstFrameReady("no_video"), 500);
        } else if (!activity.isOwner && activity.roomInfo.type == 2) {
            activity.startFirstFrameTimeout();
        }

        activity.loadAudienceList();

        if (activity.roomInfo.type == 1) {
            activity.messageList.addMessageWithoutListener(
                    0,
                    null,
                    activity.getString(R.string.party_welcome_party),
                    activity.getString(R.string.party_welcome_msg_party),
                    null,
                    null);
        } else {
            activity.messageList.addMessageWithoutListener(
                    0,
                    null,
                    activity.getString(R.string.party_welcome),
                    activity.getString(R.string.party_welcome_msg),
                    null,
                    null);
        }

        if (activity.roomInfo.type == 1) {
            activity.bottomView.setShowJoinButton(!activity.isOwner);
            activity.bottomView.setIsHost(activity.isHost);
        }

        activity.updateNotice();
        if (activity.roomInfo.noticStatus == 1) {
            activity.showTemporaryOverlay(3000);
        }

        activity.enterRoomUser = response.data.user;
        activity.isManager = response.data.user.isManager == 1;
        activity.updateManagerState();

        if (!activity.isOwner && activity.roomInfo.type == 2) {
            activity.clearGameFlags();
            activity.openChatRoom(activity.ownerId);
        }

        AppStartHelper.update(null);

        PKInfoMessage.PKInfo pk = response.data.pk;
        if (pk != null && pk.pkUser1 != null && pk.pkUser2 != null && pk.timeLeft > 0) {
            activity.pkInfo = pk;
            activity.showPk(response.data.pk);
        }
        activity.gameId = activity.roomInfo.gameId;
        Log.d(LiveRoomActivity.TAG, "xdf room game ID " + activity.gameId);
        if (AppStartHelper.isGameEnabled()) {
            GameInfo gameInfo = GameInfo.getGameInfo(activity.gameId);
            if (gameInfo != null) {
                activity.showGame(gameInfo);
            } else if (activity.gameType == 1) {
                activity.openGamePanel();
            }
        }
    }
}
