// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.net.socket.NimSocket): the owner of a channel, told about its events.
package com.netease.nimlib.net.socket;

import java.nio.ByteBuffer;

public interface NimSocket {
    void onConnected();

    void onDisconnected();

    void onRead(ByteBuffer data);

    void onReadComplete();

    void onException(Throwable cause);
}
