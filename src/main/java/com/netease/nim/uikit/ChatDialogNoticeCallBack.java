package com.netease.nim.uikit;

/** Told when a system tip asks to show the chat-match notice (tips type 2002). */
public interface ChatDialogNoticeCallBack {
    void chatDialogCallBack();
}
