/*
 * Links a channel to a WebSocketClient. It builds the client with the channel's listener, opens
 * the socket for an InetSocketAddress, and sends each written buffer as a binary frame. It tracks
 * the socket that onOpen reports, which is what isReady and isConnected test. flush does nothing
 * because each write is handed to the socket immediately.
 */
package com.netease.nimlib.net.websocket;

import android.util.SparseArray;

import com.netease.nimlib.log.core.base.NimLog;
import com.netease.nimlib.net.channel.Transport;
import com.netease.nimlib.net.channel.base.ChannelPromise;
import com.netease.nimlib.net.socket.SocketConnectException;
import com.netease.nimlib.push.net.lbs.LinkAddress;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketTransport implements Transport {
    private final WebSocketChannel channel;
    private final WebSocketClient client;
    private final WebSocketListener listener;
    /**
     * Set by the channel's onOpen and cleared by closeWebSocket. It stays null while a handshake
     * is still pending, so the transport counts as not connected until onOpen.
     */
    private WebSocket webSocket = null;

    public WebSocketTransport(WebSocketChannel channel, WebSocketListener listener) {
        this.channel = channel;
        this.client = new WebSocketClient();
        this.listener = listener;
    }

    public void setWebSocket(WebSocket webSocket) {
        this.webSocket = webSocket;
    }

    @Override
    public boolean isReady() {
        return isConnected();
    }

    @Override
    public boolean connect(SocketAddress socketAddress) throws Exception {
        NimLog.d("NimWebSocket", "connect:" + socketAddress);
        doConnect(socketAddress);
        return true;
    }

    protected void doConnect(SocketAddress socketAddress) throws Exception {
        // Only an InetSocketAddress supplies the host and port that the URL needs; any other
        // address type throws.
        if (!(socketAddress instanceof InetSocketAddress)) {
            throw new SocketConnectException(LinkAddress.LinkType.WEBSOCKET, "doConnect " + socketAddress);
        }
        InetSocketAddress address = (InetSocketAddress) socketAddress;
        // Returns once the request is queued; success or failure arrives later through the
        // listener's onOpen or onFailure.
        client.connectTo(new LinkAddress(address.getHostName(), address.getPort()));
    }

    public void initClient(SparseArray<Object> config, long connectTimeout) throws Exception {
        client.connect(listener, connectTimeout);
    }

    public boolean isConnected() {
        return webSocket != null;
    }

    @Override
    public void write(ByteBuffer msg, ChannelPromise promise) {
        WebSocket context = webSocket;
        // Before onOpen or after close, the write is logged and dropped, and the promise is not
        // completed here.
        if (context == null) {
            NimLog.e("NimWebSocket", String.format("writeAndFlush when webSocket: %s", new Object[]{context}));
            return;
        }

        // Takes the bytes between the buffer's position and its limit and advances the position.
        // Example: position 2 and limit 10 send 8 bytes, while an empty buffer sends nothing but
        // still succeeds.
        int remaining = msg.remaining();
        if (remaining > 0) {
            byte[] temp = new byte[remaining];
            msg.get(temp);
            client.send(temp);
        }
        // Success is set no matter what the client's send returned.
        promise.setSuccess(null);
    }

    @Override
    public void flush() throws Exception {

    }

    /**
     * The field is cleared before disconnecting so isReady is already false when doClose checks
     * it. A handshake still pending is cancelled, so it cannot open later. Calls after the first
     * do nothing.
     */
    public void closeWebSocket() throws IOException {
        NimLog.d("NimWebSocket", String.format("close webSocket: %s", new Object[]{webSocket}));
        if (webSocket != null) {
            setWebSocket(null);
            client.disconnect();
        } else {
            client.cancel();
        }
    }
}
