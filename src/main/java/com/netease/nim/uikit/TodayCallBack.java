package com.netease.nim.uikit;

/** Told when a system tip says the day's call offer changed (tips type 2001). */
public interface TodayCallBack {
    void todayCallBack();
}
