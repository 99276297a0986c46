// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.net.channel.util.EventLoopUtil): runs a task on a channel's event loop.
package com.netease.nimlib.net.channel.util;

import com.netease.nimlib.net.channel.ChannelEventLoop;

public final class EventLoopUtil {
    private EventLoopUtil() {
    }

    public static void execute(ChannelEventLoop loop, Runnable task) {
        if (loop == null) {
            task.run();
        } else {
            loop.execute(task);
        }
    }
}
