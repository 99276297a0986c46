/*
 * Turns RTM signalling and channel messages for a live room into UI actions on the activity.
 * Invitation and application replies become messages or dialogs; seat, manager, kick and PK
 * signals update activity state; chat, notices, gifts and game wins feed the message list or the
 * activity's gift queues. Each callback reads or writes fields on the one LiveRoomActivity passed
 * in, and any dialog it opens is stored in the activity's dialog field, replacing the earlier
 * reference. Some callbacks post work with runOnUiThread or a main-looper Handler, while others
 * call the activity directly, and several events have empty handlers and are ignored.
 */
package com.lanlarex.qy.live.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.util.AppStartHelper;
import app.util.CommonUtils;

import com.qy.vicq.R;
import com.lanlarex.qy.bean.GameInfo;
import com.lanlarex.qy.bean.http.GameListResponse;

import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelMember;
import io.agora.vlive.agora.rtm.RtmMessageListener;
import io.agora.vlive.agora.rtm.model.BigGiftMessage;
import io.agora.vlive.agora.rtm.model.ChatMessage;
import io.agora.vlive.agora.rtm.model.FireworkMessage;
import io.agora.vlive.agora.rtm.model.GameWinMessage;
import io.agora.vlive.agora.rtm.model.GiftMessage;
import io.agora.vlive.agora.rtm.model.GiftRankMessage;
import io.agora.vlive.agora.rtm.model.KickMessage;
import io.agora.vlive.agora.rtm.model.LuckyGiftMessage;
import io.agora.vlive.agora.rtm.model.ManagerMessage;
import io.agora.vlive.agora.rtm.model.NotificationMessage;
import io.agora.vlive.agora.rtm.model.PKInfoMessage;
import io.agora.vlive.agora.rtm.model.PKStateMessage;
import io.agora.vlive.agora.rtm.model.PKUpdateMessage;
import io.agora.vlive.agora.rtm.model.UpdateRoomMessage;
import io.agora.vlive.protocol.model.model.SeatInfo;

import java.util.List;
import java.util.Map;

class LiveRoomRtmListener implements RtmMessageListener {
    final LiveRoomActivity liveRoomActivity;
    
    LiveRoomRtmListener(LiveRoomActivity activity) {
        liveRoomActivity = activity;
    }

    @Override
    public void onRtmConnectionStateChanged(int state, int reason) {

    }

    /**
     * An accepted invitation or application only shows a confirmation message.
     */
    @Override
    public void onRtmInvitationAccepted(long invitationId, String ownerName, String accountName,
            int uid) {
        liveRoomActivity.showMessage(
                liveRoomActivity.getResources ().getString (
                        R.string.invite_success));
    }

    /**
     * The rejected account name fills the string's format slot, and the dialog's button listener
     * performs no action of its own.
     */
    @Override
    public void onRtmInvitationRejected(long invitationId, String ownerName, String accountName,
            int uid) {
        String title = liveRoomActivity.getResources().getString(
                R.string.live_room_host_in_invite_rejected);
        String content = String.format(
                liveRoomActivity.getResources().getString(
                        R.string.live_room_host_in_invite_rejected_message),
                accountName);
        liveRoomActivity.dialog = liveRoomActivity.showAlertDialog(
                title,
                content,
                v -> {
                });
    }

    @Override
    public void onRtmApplicationAccepted(long applicationId, String ownerName, String accountName,
            int uid) {
        liveRoomActivity.showMessage(
                liveRoomActivity.getResources ().getString (
                        R.string.apply_seat_success));
    }

    @Override
    public void onRtmApplicationRejected(long applicationId, String ownerName, String accountName,
            int uid) {
        String title = liveRoomActivity.getResources()
                .getString(R.string.live_room_host_in_apply_rejected);
        String content = String.format(
                liveRoomActivity.getResources().getString(
                        R.string.live_room_host_in_apply_rejected_message), accountName);
        liveRoomActivity.dialog = liveRoomActivity.showAlertDialog(
                title,
                content,
                v -> {
                });
    }

    @Override
    public void onRtmAttributesUpdated(List<RtmChannelAttribute> attributeList) {
    }

    @Override
    public void onRtmManager(String operator, ManagerMessage manager){
        // Only a change sent by the room owner counts; a null operator or any other sender is
        // ignored.
        if (operator != null && operator.equals(liveRoomActivity.ownerId)) {
            Log.d(LiveRoomActivity.TAG, "xdf rtm kicked");
            // Only an isManager value of 1 grants the role, and any other value removes it;
            // updateManagerState runs after the flag and toast in either case.
            liveRoomActivity.isManager = manager.data.isManager == 1;
            if (liveRoomActivity.isManager) {
                CommonUtils.showToastRes(R.string.party_manager_add_msg);
            } else {
                CommonUtils.showToastRes(R.string.party_manager_remove_msg);
            }
            liveRoomActivity.updateManagerState();
        }
    }

    @Override
    public void onRtmKick(String operator, KickMessage message) {
        // A kick that arrives while the activity is already finishing or destroyed does nothing,
        // so repeated kicks give only one toast.
        if (!liveRoomActivity.isDestroyed() && !liveRoomActivity.isFinishing()) {
            liveRoomActivity.finish();
            CommonUtils.showToast (CommonUtils.getResString(R.string.party_kicked));
        }
    }

    @Override
    public void onRtmFireworks(FireworkMessage fw) {
        Log.d(LiveRoomActivity.TAG, "xdf on rtm fireworks " + fw + " thread " + Thread.currentThread());
        // Fireworks are shown first, then the tip with the coin count from the message data.
        liveRoomActivity.showFireworks();
        liveRoomActivity.showFireworksTip(fw.data.coins);
    }

    @Override
    public void onRtmFireworksAlert(FireworkMessage fw) {
        Log.d(LiveRoomActivity.TAG, "xdf on rtm fireworks alert " + fw + " thread " + Thread.currentThread());
        // A missing message or missing data only logs a warning; otherwise the room ID, name and
        // idle_time are passed through unchanged.
        if (fw != null && fw.data != null) {
            liveRoomActivity.showFireworksAlert(fw.data.roomId, fw.data.roomName, fw.data.idle_time);
        } else {
            Log.w(LiveRoomActivity.TAG, "xdf Invalid fireworks alert");
        }
    }

    @Override
    public void onRtmLeaveMessage() {
        // The leave signal cleans up the live session on the UI thread with cleanupLive(true).
        liveRoomActivity.runOnUiThread(() -> {
            liveRoomActivity.cleanupLive(true);
        });
    }

    @Override
    public void onRtmPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
    }

    @Override
    public void onRtmOwnerForceLeaveSeat(String operator, String ownerName, int uid) {
    }

    @Override
    public void onRtmOwnerStateChanged(String operator, String ownerName, int state, int type,
            int uid) {
    }

    @Override
    public void onRtmHostLeaveSeat(String operator, String ownerName, int uid) {
    }

    @Override
    public void onRtmPkInvite(String operator, String ownerName) {
        String title = liveRoomActivity.getResources().getString(R.string.live_room_pk_invite_title);
        String content = String.format(liveRoomActivity.getResources().getString(R.string.live_room_pk_invite_msg), ownerName);
        // Accepting the PK invite calls sendJoinPkAccept and rejecting it calls refuseJoinRequest,
        // both with the current roomType; the dialog replaces the activity's stored dialog
        // reference.
        liveRoomActivity.dialog = liveRoomActivity.showConfirmDialog(title, content, R.string.live_room_pk_accept, R.string.live_room_pk_reject, v -> {
            //accept invite
            liveRoomActivity.sendJoinPkAccept(liveRoomActivity.roomType);
        }, v -> {
            //reject invite
            liveRoomActivity.refuseJoinRequest(liveRoomActivity.roomType);
        });
    }

    @Override
    public void onRtmPkReceivedFromAnotherHost(String operator, String ownerName,
            String accountName) {
    }

    @Override
    public void onRtmPkRejectedByTargetHost(String operator, String ownerName,
            String accountName) {
    }

    @Override
    public void onRtmPkAcceptedByTargetHost(String operator, String ownerName,
            String accountName) {
    }

    @Override
    public void onRtmPkAccept(String operator, String ownerName) {
        // Accept and reject replies show a toast with the owner's name in the format slot.
        CommonUtils.showToast(String.format(liveRoomActivity.getResources().getString(R.string.live_room_pk_accepted), ownerName));
    }
    @Override
    public void onRtmPkReject(String operator, String ownerName) {
        CommonUtils.showToast(String.format(liveRoomActivity.getResources().getString(R.string.live_room_pk_rejected), ownerName));
    }

    @Override
    public void onRtmSeatInvited(String operator, String ownerName, int uid) {
        // An owner never gets the seat invitation dialog; only other users are asked.
        if (liveRoomActivity.isOwner) {
            return;
        }
        String title = liveRoomActivity.getResources().getString(R.string.live_room_host_in_invite_user_list_action_sheet_title);
        String content = String.format(
                liveRoomActivity.getResources().getString(
                        R.string.live_room_host_in_invited_by_owner), ownerName);
        liveRoomActivity.dialog = liveRoomActivity.showConfirmDialog(title, content,
                R.string.dialog_positive_button_accept,
                R.string.dialog_negative_button_refuse,
                v -> {
                    // Acceptance sends seat event 6 only from the callback given to
                    // requestPermission, while refusal sends event 4 directly; both carry the
                    // invited uid and the operator who sent the invitation.
                    liveRoomActivity.requestPermission(2, granted -> {
                        //accept invitation
                        liveRoomActivity.sendSeatEvent(uid, operator, 6);
                    });
                },
                v -> {
                    //reject invitation
                    liveRoomActivity.sendSeatEvent(uid, operator, 4);
                }
        );
    }

    @Override
    public void onRtmSeatApplied(String operator, String ownerName, int uid) {
        Log.d(LiveRoomActivity.TAG, "xdf handle seat applied " + uid);
        // Users for whom canInvite is false never see applications; for everyone else, accepting
        // sends seat event 5 for the applicant's uid and dismissing sends nothing.
        if (!liveRoomActivity.canInvite()) {
            return;
        }
        String title = liveRoomActivity.getResources().getString(
                R.string.live_room_host_in_audience_apply_title);
        String content = String.format(
                liveRoomActivity.getResources().getString(
                        R.string.live_room_host_in_audience_apply_owner_message), ownerName);
        liveRoomActivity.dialog = liveRoomActivity.showConfirmDialog(title, content,
                R.string.dialog_positive_button_accept, R.string.dialog_negative_button,
                v -> {
                    //to accept application for seat
                    liveRoomActivity.sendSeatEvent(uid, operator, 5);
                },
                v -> {});
    }

    @Override
    public void onRtmProductPurchased(String productId, int account) {
    }

    @Override
    public void onRtmProductStateChanged(String productId, int timeLimit) {
    }

    @Override
    public void onRtmTokenExpired () {
    }

    @Override
    public void onRtmMemberJoined(RtmChannelMember member) {
    }

    @Override
    public void onRtmMemberLeft(RtmChannelMember member) {
    }

    @Override
    public void onRtmMemberCountUpdated(int count) {}

    @Override
    public void onRtmReceivePKEvent(PKStateMessage.PKStateMessageBody pkEvent) {
    }

    @Override
    public void onRtmRoomGiftRankChanged(int roomUserCounts,
            List<GiftRankMessage.GiftRankItem> list) {
    }

    @Override
    public void onRtmSeatStateChanged(List<SeatInfo> seatStateList) {
        Log.d(LiveRoomActivity.TAG, "xdf onRtmSeatStateChanged: " + seatStateList
                + ", " + Thread.currentThread());
        liveRoomActivity.updateSeats(seatStateList);
    }

    @Override
    public void onRtmChannelNotification(int onlineCount,
            List<NotificationMessage.NotificationItem> list) {
        // The online count is set before the notices are added, and the audience list is reloaded
        // once after the whole batch.
        liveRoomActivity.topView.setOnlineCount(onlineCount);
        for (NotificationMessage.NotificationItem item : list) {
            Log.d(LiveRoomActivity.TAG, "xdf add message " + item.userName + ", " + item.state);

            // Hidden users appear under the label from getHiddenLabel, chosen by isBoy, instead of
            // their user name.
            String displayName = item.isHidden() ? liveRoomActivity.getHiddenLabel(item.isBoy()) : item.userName;
            // Each notice goes in as type 0 with no user ID and an empty text, carrying the level,
            // level icon and state.
            liveRoomActivity.messageList.addNoticeMessage(0, null,
                    displayName, "",
                    item.level, item.levelIcon, item.state);
        }
        liveRoomActivity.loadAudienceList();
    }

    @Override
    public void onRtmChannelGameWin(GameWinMessage gm) {
        Log.d(LiveRoomActivity.TAG, "xdf hanlde game win " + Thread.currentThread());
        // A user who cannot play games, or a message with no data, gets no win message at all.
        if (!liveRoomActivity.canPlayGames || gm.data == null) {
            Log.i(LiveRoomActivity.TAG, "xdf User cannot play game.");
            return;
        }
        // The name is resolved in this order: local GameInfo, then the game list from
        // AppStartHelper, then the message's own gameName, then the game ID. For gameId 7 with no
        // known game and an empty gameName, the name becomes "7".
        GameInfo info = GameInfo.getGameInfo(gm.data.gameId);
        String gameName;
        if (info != null) {
            gameName = info.getGameName(liveRoomActivity);
        } else {
            GameListResponse.Game game = AppStartHelper.findGame(gm.data.gameId);
            gameName = game != null && !TextUtils.isEmpty(game.name)
                       ? game.name
                       : !TextUtils.isEmpty(gm.data.gameName)
                       ? gm.data.gameName
                       : String.valueOf(gm.data.gameId);
        }
        // The win amount is shown through formatCount, with the winner name and game name filling
        // the other format slots.
        String msg = liveRoomActivity.getString(R.string.game_win_msg,
                gm.data.userName,
                gameName,
                LiveRoomActivity.formatCount(gm.data.winCoin));
        // Clicking this type 3 message reopens a loaded game by calling walletUpdate in its page
        // and making the game view visible. Otherwise it opens the known game through showGame, or
        // falls back to the game panel when no GameInfo was found.
        liveRoomActivity.messageList.addClickableMessage(3, null, null,
                msg, null, null, v -> {
                    if (liveRoomActivity.gameLoaded) {
                        liveRoomActivity.gameWebView.loadUrl("javascript:walletUpdate()");
                        liveRoomActivity.gameView.setVisibility(View.VISIBLE);
                    } else {
                        if (info != null) {
                            liveRoomActivity.showGame(info);
                        } else {
                            liveRoomActivity.openGamePanel();
                        }
                    }
                });
        // the winner is the local user
        if (gm.data.userId != null && gm.data.userId.equals(liveRoomActivity.hostUserId)) {
            // A 200 ms vibration is added only when the winner's userId equals hostUserId; a null
            // userId skips it.
            CommonUtils.vibrate(liveRoomActivity, 200L);
        }

    }

    @Override
    public void onRtmChannelGameBigGift(GameWinMessage gm) {
        // Game big gifts, lucky gifts and big gifts are queued on the activity, while lucky top
        // messages are shown at once.
        liveRoomActivity.enqueueGameWin(gm);
    }

    @Override
    public void onRtmChannelLuckyGift(LuckyGiftMessage lm) {
        liveRoomActivity.enqueueLuckyGift(lm);
    }

    @Override
    public void onRtmChannelLuckyGiftTop(LuckyGiftMessage lm) {
        liveRoomActivity.showLuckyTop(lm);
    }

    @Override
    public void onRtmChannelBigGift(BigGiftMessage bm) {
        liveRoomActivity.enqueueBigGift(bm);
    }

    @Override
    public void onRtmChannelMessageReceived(String channelName, ChatMessage.ChatMessageData cm) {
        //channel message receiver
        if (liveRoomActivity.messageList != null) {
            // Chat is dropped while messageList is null. Hidden senders get the hidden label, and
            // each message goes in as type 1 with the sender ID, level and level icon.
            String displayName = cm.isHidden ? liveRoomActivity.getHiddenLabel(cm.isBoy()) : cm.fromUserName;
            liveRoomActivity.messageList.addChatMessage(
                    1,
                    cm.fromUserId,
                    displayName,
                    cm.message,
                    cm.level,
                    cm.levelIcon);
        }
    }

    @Override
    public void onRtmGiftMessage(GiftMessage.GiftMessageData message) {
        Log.d(LiveRoomActivity.TAG, "xdf receive gift message: " + message.from + ", " + message.to
                + ", " + Thread.currentThread());
        // Every gift is dispatched first, with 0 as the second argument.
        liveRoomActivity.dispatchGiftMessage(message, 0);

        // During a PK, fetchPkState(true) runs 1000 ms later on the main looper; isPkActive is
        // checked again at that point, so a PK that ended in the meantime triggers no fetch.
        if (liveRoomActivity.isPkActive) {
            // refresh the PK state shortly after the gift
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (liveRoomActivity.isPkActive) {
                    liveRoomActivity.fetchPkState(true);
                }
            }, 1000);
        }
    }

    @Override
    public void onRtmChannelPkInfo(PKInfoMessage pkMessage) {
        Log.d(LiveRoomActivity.TAG, "xdf invite receive pk info msg");
        liveRoomActivity.runOnUiThread(() -> {
            Log.d(LiveRoomActivity.TAG, "xdf invite pk info " + pkMessage.data);
            // PK info with no time left is neither stored in pkInfo nor shown.
            if (pkMessage.data.timeLeft > 0) {
                liveRoomActivity.pkInfo = pkMessage.data;
                liveRoomActivity.showPk(pkMessage.data);
            }
        });

    }

    @Override
    public void onRtmChannelPkResult(PKInfoMessage pkMessage) {
        liveRoomActivity.runOnUiThread(() -> {
            Log.d(LiveRoomActivity.TAG, "xdf invite pk result " + pkMessage.data);
            // The PK view is hidden only when data is present and timeLeftStatus is 0; other
            // results leave it up.
            if (pkMessage.data != null && pkMessage.data.timeLeftStatus == 0) {
                liveRoomActivity.hidePk();
            }
        });
    }

    @Override
    public void onRtmChannelPkUpdate(PKUpdateMessage pkMessage) {
        // PK updates are applied on the UI thread.
        liveRoomActivity.runOnUiThread(() -> liveRoomActivity.updatePkState(pkMessage.data));
    }

    @Override
    public void onRtmChannelUpdateRoom(UpdateRoomMessage pkMessage) {
        // Updates that arrive before roomInfo exists are dropped; otherwise all five notice and
        // room fields are copied before updateNotice runs, so it sees a consistent set.
        if (liveRoomActivity.roomInfo == null)
            return;
        liveRoomActivity.roomInfo.noticTitle = pkMessage.data.noticTitle;
        liveRoomActivity.roomInfo.notic= pkMessage.data.notic;
        liveRoomActivity.roomInfo.noticStatus = pkMessage.data.noticStatus;
        liveRoomActivity.roomInfo.roomName = pkMessage.data.roomName;
        liveRoomActivity.roomInfo.isOpen = pkMessage.data.isOpen;
        liveRoomActivity.updateNotice();
    }
}
