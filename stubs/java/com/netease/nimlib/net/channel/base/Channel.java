// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.net.channel.base.Channel): a connection with its pipeline.
package com.netease.nimlib.net.channel.base;

import android.util.SparseArray;

import com.netease.nimlib.net.channel.ChannelEventLoop;
import com.netease.nimlib.net.channel.Transport;

import java.nio.channels.SelectionKey;

public interface Channel {
    ChannelPipeline getPipeline();

    SelectionKey selectionKey();

    ChannelEventLoop closeFuture();

    ChannelPromise newOutput(Object msg);

    Transport getConnection();

    boolean isOpen();

    void close();

    void forwardAck(SparseArray<Object> config, long connectTimeout) throws Exception;

    void doClose(ChannelPromise closeFuture);
}
