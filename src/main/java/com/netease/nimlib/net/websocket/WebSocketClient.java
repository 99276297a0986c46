/*
 * Holds one OkHttp client and the socket last opened with it. connect only configures the client
 * and stores the listener; connectTo then opens the wss socket that reports to that listener;
 * send, cancel and close act on that socket.
 */
package com.netease.nimlib.net.websocket;

import com.netease.nimlib.abtest.ABTestConfig;
import com.netease.nimlib.log.core.base.NimLog;
import com.netease.nimlib.push.net.lbs.LinkAddress;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketClient {
    private OkHttpClient client;
    private WebSocket webSocket;

    private WebSocketListener listener;

    /**
     * Opens nothing and always returns true. The connect timeout comes from the caller, while read
     * and write timeouts come from ABTestConfig; a second call replaces both the client and the
     * listener.
     */
    public boolean connect(WebSocketListener listener, long connectTimeout) {
        this.listener = listener;
        client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(ABTestConfig.getWebSocketTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(ABTestConfig.getWebSocketTimeout(), TimeUnit.MILLISECONDS)
                .build();
        return true;
    }

    public void disconnect() {
        closeWebSocket();
    }

    /** Drops a socket whose handshake has not finished. */
    public void cancel() {
        if (webSocket != null) {
            webSocket.cancel();
            webSocket = null;
        }
    }

    public void connectTo(LinkAddress address) {
        NimLog.d("WebSocketClient", String.format("connect %s", new Object[]{address}));
        final Request request = new Request.Builder()
                .url("wss://" + address.host + ":" + address.port + "/websocket")
                .build();
        webSocket = client.newWebSocket(request, listener);
    }

    public void send(byte[] bytes) {
        // The boolean from send is only logged and is not returned to the caller.
        boolean result = webSocket.send(ByteString.of(bytes));
        NimLog.d("WebSocketClient", String.format("send %s %s", new Object[]{bytes == null ? 0 : bytes.length, result}));
    }

    private void closeWebSocket() {
        try {
            if (webSocket != null) {
                // 1000 is the WebSocket normal-closure code. Clearing the field makes repeated
                // calls do nothing, and any exception is logged rather than thrown.
                webSocket.close(1000, "Closing Connection");
                webSocket = null;
            }
        } catch (Throwable t) {
            NimLog.e("WebSocketClient", "closeWebSocket exception", t);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            NimLog.d("WebSocketClient", "finalize");
            // Closes a still-open socket when the object is garbage collected.
            disconnect();
        } finally {
            super.finalize();
        }
    }
}
