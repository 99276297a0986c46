/*
 * Adapts an OkHttp WebSocket to the channel and pipeline model. OkHttp listener callbacks become
 * pipeline events: active on open, one read plus read-complete per binary frame, and an exception
 * followed by close on failure. Outgoing messages go through the pipeline to the transport. Setup
 * needs a fixed order: forwardAck builds the HTTP client, the transport's connect then opens the
 * socket, and onOpen stores the socket that isOpen tests. Teardown goes through doClose, which
 * closes the socket and, when it took the socket down, queues channelInactive on the pipeline's
 * event loop.
 */
package com.netease.nimlib.net.websocket;

import android.util.SparseArray;

import com.netease.nimlib.log.core.base.NimLog;
import com.netease.nimlib.net.channel.ChannelEventLoop;
import com.netease.nimlib.net.channel.Transport;
import com.netease.nimlib.net.channel.base.Channel;
import com.netease.nimlib.net.channel.base.ChannelException;
import com.netease.nimlib.net.channel.base.ChannelPipeline;
import com.netease.nimlib.net.channel.base.ChannelPromise;
import com.netease.nimlib.net.channel.util.EventLoopUtil;
import com.netease.nimlib.net.socket.NimSocket;
import com.netease.nimlib.net.socket.SocketConnectException;
import com.netease.nimlib.push.net.lbs.LinkAddress;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketChannel implements Channel {
    private final ChannelPipeline pipeline;
    private final WebSocketTransport transport;
    /**
     * Completed by the first doClose that gets past its guard, so any later doClose only logs and
     * returns.
     */
    private final ChannelPromise outbound;

    public WebSocketChannel(NimSocket nimSocket, final SelectItemListener listener) {
        this.pipeline = new ChannelPipeline(this, nimSocket);

        this.transport = new WebSocketTransport(this, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                NimLog.d("WebSocketChannel", String.format("onOpen %s %s", new Object[]{webSocket, response}));
                // Storing the socket makes isOpen and isReady true. It comes before
                // fireChannelActive so that handlers writing on activation find a socket instead
                // of having the write dropped.
                transport.setWebSocket(webSocket);

                getPipeline().fireChannelActive();

                if (listener != null) {
                    listener.onOpen(webSocket);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                NimLog.e("WebSocketChannel", String.format("onFailure %s %s %s", new Object[]{webSocket, t, response}));
                // Wraps the cause and the HTTP response text in a SocketConnectException for the
                // pipeline, then closes it.
                handleFailure(t, response);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                NimLog.d("WebSocketChannel", String.format("onClosed %s %s %s", webSocket, code, reason));
                // Only a completed close handshake closes the pipeline; onClosing just logs.
                close();
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                NimLog.d("WebSocketChannel", String.format("onClosing %s %s %s", webSocket, code, reason));
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                try {
                    NimLog.i("WebSocketChannel", String.format("onMessage ByteString %s %s", webSocket, bytes.size()));
                    // Copies the frame into a new heap buffer of exactly the frame's size. It is
                    // then delivered as one read followed by read-complete, and a handler
                    // exception in either call lands in the catch.
                    ByteBuffer buffer = ByteBuffer.allocate(bytes.size());
                    buffer.put(bytes.toByteArray());
                    pipeline.fireChannelRead(buffer);

                    pipeline.fireChannelReadComplete();
                } catch (Exception e) {
                    // notify is false here, so the channel closes only when the failure is an
                    // IOException.
                    handleReadException(e, false);
                }

            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                // Text frames are logged only and never reach the pipeline.
                NimLog.e("WebSocketChannel", String.format("onMessage String %s %s", new Object[]{webSocket, text}));
            }
        });


        this.outbound = new ChannelPromise(this);
    }

    public WebSocketTransport getTransport() {
        return transport;
    }

    @Override
    public ChannelPipeline getPipeline() {
        return pipeline;
    }

    @Override
    public SelectionKey selectionKey() {
        // No NIO selector is involved, so there is no selection key to return.
        return null;
    }

    @Override
    public ChannelEventLoop closeFuture() {
        // Returns the pipeline's event loop, which doClose also uses to queue channelInactive.
        return pipeline.eventLoop();
    }

    @Override
    public ChannelPromise newOutput(Object msg) {
        return pipeline.write(msg);
    }

    @Override
    public Transport getConnection() {
        return getTransport();
    }

    @Override
    public boolean isOpen() {
        // True from onOpen until the transport's closeWebSocket clears the stored socket.
        return transport.isConnected();
    }

    @Override
    public void close() {
        NimLog.d("WebSocketChannel", String.format("close"));
        pipeline.close();
    }

    private void handleFailure(Throwable t, Response response) {
        NimLog.e("WebSocketChannel", String.format("fail %s %s", new Object[]{t, response}));
        pipeline.fireExceptionCaught(new SocketConnectException(LinkAddress.LinkType.WEBSOCKET,
                String.format("Response: %s", new Object[]{response}), t));
        close();
    }

    /**
     * Read-complete fires before the exception so handlers see the batch end first. Example: a
     * RuntimeException with notify false leaves an open channel open, while an IOException closes
     * it.
     */
    private void handleReadException(Throwable cause, boolean notify) {
        NimLog.e("WebSocketChannel", String.format("handleReadException %s %s", new Object[]{cause, cause}));
        pipeline.fireChannelReadComplete();
        pipeline.fireExceptionCaught(cause);
        if (isOpen()) {
            if (notify || (cause instanceof IOException)) {
                close();
            }
        }
    }

    @Override
    public void forwardAck(SparseArray<Object> config, long connectTimeout) throws Exception {
        // Only builds the HTTP client. The transport's later connect dereferences that client, so
        // this call must come first.
        getTransport().initClient(config, connectTimeout);
    }

    @Override
    public void doClose(ChannelPromise closeFuture) {
        if (outbound.isDone()) {
            NimLog.e("WebSocketChannel", String.format("doClose when closeFuture isDone %s", closeFuture));
            return;
        }

        // Read before closing because closeWebSocket clears the socket. True here and false
        // afterwards means this call did the teardown, and only then is channelInactive fired.
        final boolean connected = transport.isReady();
        try {
            getTransport().closeWebSocket();
            outbound.setSuccess(null);
        } catch (Throwable ex) {
            outbound.setFailure(new ChannelException("Throwable in NioSocketChannel doClose", ex));
        } finally {
            if (connected && !getTransport().isReady()) {
                // channelInactive is queued on the event loop rather than fired on the calling
                // thread.
                EventLoopUtil.execute(closeFuture(), new Runnable() {
                    @Override
                    public void run() {
                        pipeline.fireChannelInactive();
                    }
                });
            }
        }
    }
}
