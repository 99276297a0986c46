// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.net.channel.base.ChannelException): a channel operation failed.
package com.netease.nimlib.net.channel.base;

public class ChannelException extends RuntimeException {
    public ChannelException(String message, Throwable cause) {
        super(message, cause);
    }
}
