package com.lanlarex.qy.live.activity;

import android.util.Log;

import com.lanlarex.qy.msg.reminder.ReminderItem;
import com.lanlarex.qy.msg.reminder.ReminderManager;

/** Unread message listener for updating unread count display */
class UnreadMessageListener implements ReminderManager.UnreadListener {
    final LiveRoomActivity activity;

    UnreadMessageListener(LiveRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUnreadChanged(ReminderItem item) {
        Log.d(LiveRoomActivity.TAG, "xdf unread num " + item.getUnread());
        activity.runOnUiThread(
                () -> {
                    if (activity.bottomView != null) {
                        activity.bottomView.setUnreadMessageCount(item.getUnread());
                    }
                    if (activity.audienceBottomView != null) {
                        activity.audienceBottomView.setUnreadMessageCount(item.getUnread());
                    }
                });
    }
}
