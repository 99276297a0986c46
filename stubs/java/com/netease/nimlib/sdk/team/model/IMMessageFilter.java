// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.team.model.IMMessageFilter): lets the app drop incoming messages before they are stored.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface IMMessageFilter {
    boolean shouldIgnore(IMMessage message);
}
