// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.net.channel.base.ChannelPromise): the outcome of one channel operation, set once.
package com.netease.nimlib.net.channel.base;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ChannelPromise {
    private final Channel channel;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile Throwable cause;

    public ChannelPromise(Channel channel) {
        this.channel = channel;
    }

    public Channel channel() {
        return channel;
    }

    public synchronized boolean setSuccess(Void result) {
        if (isDone()) {
            return false;
        }
        done.countDown();
        return true;
    }

    public synchronized boolean setFailure(Throwable failure) {
        if (isDone()) {
            return false;
        }
        cause = failure;
        done.countDown();
        return true;
    }

    public boolean isDone() {
        return done.getCount() == 0;
    }

    public boolean isSuccess() {
        return isDone() && cause == null;
    }

    public Throwable cause() {
        return cause;
    }

    public boolean await(long ms) throws InterruptedException {
        return done.await(ms, TimeUnit.MILLISECONDS);
    }
}
