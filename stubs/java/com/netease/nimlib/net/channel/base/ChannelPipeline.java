// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.net.channel.base.ChannelPipeline): passes a channel's events to its
// NimSocket on the channel's event loop, and writes outgoing buffers to the channel's transport.
package com.netease.nimlib.net.channel.base;

import com.netease.nimlib.net.channel.ChannelEventLoop;
import com.netease.nimlib.net.socket.NimSocket;

import java.nio.ByteBuffer;

public class ChannelPipeline {
    private final Channel channel;
    private final NimSocket socket;
    private final ChannelEventLoop eventLoop = new ChannelEventLoop();

    public ChannelPipeline(Channel channel, NimSocket socket) {
        this.channel = channel;
        this.socket = socket;
    }

    public ChannelEventLoop eventLoop() {
        return eventLoop;
    }

    public void fireChannelActive() {
        if (socket != null) {
            eventLoop.execute(socket::onConnected);
        }
    }

    public void fireChannelInactive() {
        if (socket != null) {
            eventLoop.execute(socket::onDisconnected);
        }
    }

    public void fireChannelRead(Object msg) {
        if (socket != null && msg instanceof ByteBuffer) {
            ByteBuffer buffer = (ByteBuffer) msg;
            buffer.flip();
            eventLoop.execute(() -> socket.onRead(buffer));
        }
    }

    public void fireChannelReadComplete() {
        if (socket != null) {
            eventLoop.execute(socket::onReadComplete);
        }
    }

    public void fireExceptionCaught(Throwable cause) {
        if (socket != null) {
            eventLoop.execute(() -> socket.onException(cause));
        }
    }

    /** Writes a ByteBuffer to the transport; anything else fails the returned promise. */
    public ChannelPromise write(Object msg) {
        ChannelPromise promise = new ChannelPromise(channel);
        if (!(msg instanceof ByteBuffer)) {
            promise.setFailure(new ChannelException("unsupported message " + msg, null));
        } else if (!channel.isOpen()) {
            promise.setFailure(new ChannelException("channel closed", null));
        } else {
            channel.getConnection().write((ByteBuffer) msg, promise);
        }
        return promise;
    }

    public void close() {
        channel.doClose(new ChannelPromise(channel));
    }
}
