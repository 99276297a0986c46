// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.net.websocket.SelectItemListener): told when a WebSocket link opens.
package com.netease.nimlib.net.websocket;

import okhttp3.WebSocket;

public interface SelectItemListener {
    void onOpen(WebSocket webSocket);
}
