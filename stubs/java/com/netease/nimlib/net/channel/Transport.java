// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.net.channel.Transport): the byte link under a channel.
package com.netease.nimlib.net.channel;

import com.netease.nimlib.net.channel.base.ChannelPromise;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

public interface Transport {
    boolean isReady();

    boolean connect(SocketAddress address) throws Exception;

    void write(ByteBuffer msg, ChannelPromise promise);

    void flush() throws Exception;
}
