/*
 * Static messaging helpers. One throttles Runnables posted to a Handler per string key. The other
 * clears a session's unread count and lowers the system-message unread total by the same amount.
 */
package com.lanlarex.qy.msg;

import android.os.Handler;
import android.util.ArrayMap;

import com.netease.nim.uikit.business.session.helper.SystemMessageUnreadManager;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.lanlarex.qy.msg.reminder.ReminderManager;

public abstract class SessionHelper2 {
    /**
     * Holds the last call time in milliseconds for each key; it is shared by all callers and never
     * pruned.
     */
    static ArrayMap<String, Long> lastSentTimes = new ArrayMap();


    public static void postThrottled(Handler handler, Runnable runnable,
            String key, int delayMillis) {
        if (handler == null) {
            return;
        }

        Long lastTime = lastSentTimes.get(key);
        if (lastTime == null) {
            // A key never seen before counts from time 0.
            lastTime = 0L;
        }
        boolean timeIsOut = TimeUtil.checkIsTimeOut(lastTime, delayMillis);
        if (timeIsOut) {
            delayMillis = 0;
        }
        // Dropping any pending copy of the runnable leaves at most one queued run per handler.
        handler.removeCallbacks(runnable);
        lastSentTimes.put(key, System.currentTimeMillis());
        if (delayMillis <= 0) {
            // With a zero delay the runnable runs at once on the calling thread, not through the
            // handler.
            runnable.run();
        } else {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    public static void clearSessionUnread(String sessionId, SessionTypeEnum type, int clearCount) {
        int unreadCount = SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount();
        // For example, a total of 5 with clearCount 2 stores 3 and passes 3 to the reminder.
        unreadCount -= clearCount;
        SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(unreadCount);
        NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, type);
        ReminderManager.getInstance().setDefaultUnread(unreadCount);
    }
}
