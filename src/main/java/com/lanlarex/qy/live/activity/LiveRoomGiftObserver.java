/*
 * Listens for incoming IM message batches and, for each gift message the current user sent that
 * won coins, shows the win on the room's big gift panel. Messages are filtered first by club type,
 * then by gift ID and a positive win amount, then by sender. The panel call is posted to the UI
 * thread and is skipped if the activity has no panel at that time.
 */
package com.lanlarex.qy.live.activity;

import android.util.Log;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.lanlarex.qy.msg.constant.ClubMsgTypeEnum;
import com.lanlarex.qy.msg.session.extension.GiftAttachment;

import java.util.List;

import session.UserSession;

class LiveRoomGiftObserver implements Observer<List<IMMessage>> {
    final LiveRoomActivity liveRoomActivity;
    
    LiveRoomGiftObserver(LiveRoomActivity activity) {
        liveRoomActivity = activity;
    }

    @Override
    public void onEvent(List<IMMessage> list) {
        if (list != null && !list.isEmpty()) {
            for (IMMessage msg : list) {
                if (ClubMsgTypeEnum.getClubMsgTypeEnum(msg) == ClubMsgTypeEnum.custom_gift
                        || ClubMsgTypeEnum.getClubMsgTypeEnum(msg) == ClubMsgTypeEnum.custom_dynamic_gift) {
                    GiftAttachment attachment = (GiftAttachment) msg.getAttachment();
                    // A null gift ID or a win of zero or less drops the message, so gifts with no
                    // win never reach the panel.
                    if (attachment.getGiftID() != null && attachment.getWinCoin() > 0) {
                        // only gifts sent by the current user that won coins
                        if (msg.getFromAccount().equals(String.valueOf(UserSession.getInstance().getUserId()))) {
                            Log.d(LiveRoomActivity.TAG, "receive gift message: " + attachment.getGiftID()
                                    + ", win = " + attachment.getWinCoin());
                            // The panel is read inside the posted task, so a panel cleared before
                            // the task runs is simply skipped.
                            liveRoomActivity.runOnUiThread(() -> {
                                if (liveRoomActivity.bigGiftPanel != null) {
                                    liveRoomActivity.bigGiftPanel.showGiftWin(attachment.getGiftName(),
                                            attachment.getGiftNum(),
                                            attachment.getWinCoin());
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
