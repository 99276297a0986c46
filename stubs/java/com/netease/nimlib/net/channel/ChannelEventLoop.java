// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.net.channel.ChannelEventLoop): the single thread a channel's events run on.
package com.netease.nimlib.net.channel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChannelEventLoop {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "nim-channel");
        t.setDaemon(true);
        return t;
    });

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void shutdown() {
        executor.shutdown();
    }
}
