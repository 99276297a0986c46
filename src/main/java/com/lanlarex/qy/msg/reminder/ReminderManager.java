package com.lanlarex.qy.msg.reminder;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the message tab's unread badge and tells the listeners (main tabs, live room) when it changes. */
public class ReminderManager {
    public static final int ID_SESSION = 0;

    public interface UnreadListener {
        void onUnreadChanged(ReminderItem item);
    }

    private static final ReminderManager INSTANCE = new ReminderManager();
    private final ReminderItem sessionItem = new ReminderItem(ID_SESSION);
    private final List<UnreadListener> listeners = new CopyOnWriteArrayList<>();

    public static ReminderManager getInstance() {
        return INSTANCE;
    }

    public void setDefaultUnread(int unread) {
        sessionItem.setUnread(Math.max(0, unread));
        Runnable notify = () -> {
            for (UnreadListener l : listeners) {
                l.onUnreadChanged(sessionItem);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }

    public int getDefaultUnread() {
        return sessionItem.getUnread();
    }

    public void addListener(UnreadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UnreadListener listener) {
        listeners.remove(listener);
    }
}
