package com.netease.nim.uikit.business.session.helper;

/** The unread count of the message tab, shared by the screens that show it. */
public class SystemMessageUnreadManager {
    private static final SystemMessageUnreadManager INSTANCE = new SystemMessageUnreadManager();
    private volatile int sysMsgUnreadCount;

    public static SystemMessageUnreadManager getInstance() {
        return INSTANCE;
    }

    public int getSysMsgUnreadCount() {
        return sysMsgUnreadCount;
    }

    public void setSysMsgUnreadCount(int count) {
        sysMsgUnreadCount = count;
    }
}
