/*
 * Tests whether a wss endpoint answers a link request. probe opens a socket with ABTestConfig
 * timeouts, sends a packed LinkRequest on open, and takes the first reply, failure or close as the
 * outcome. The calling thread blocks on a one-count latch until a listener callback counts it down
 * or the await timeout passes. Each path reports through ProbeCallback.notifyResult, which passes
 * on only the first report along with timestamped steps. Codes are the reply's resCode (or 200 for
 * text) on success, the close code on close, -1 failure, -2 send refused, -3 bad reply and -4
 * timeout or interrupt.
 */
package com.netease.nimlib.push.probe;

import com.netease.nimlib.abtest.ABTestConfig;
import com.netease.nimlib.biz.response.ResponseParser;
import com.netease.nimlib.log.core.base.NimLog;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.Packer;
import com.netease.nimlib.push.packet.pack.Unpacker;
import com.netease.nimlib.push.packet.property.PropertyMap;
import com.netease.nimlib.push.protocol.request.LinkRequest;
import com.netease.nimlib.report.time.ReportClock;
import com.netease.nimlib.util.StringUtil;
import com.netease.nimlib.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * WebSocket探测节点
 */
public class WebSocketProbe {
    /**
     * Both fields are overwritten by each probe call, and closeWebSocket and cleanupResources act
     * on what the latest call stored.
     */
    private OkHttpClient client;
    private WebSocket webSocket;

    public void probe(final LinkAddress address, final ProbeCallback callback) {
        // Collects timeline lines from the listener and from notifyResult, which joins them with
        // newlines for the final report.
        final List<String> messages = new ArrayList<>();
        final CountDownLatch latch;
        try {
            latch = new CountDownLatch(1);

            // pingInterval makes OkHttp send periodic pings and fail the socket if pongs stop
            // arriving.
            client = new OkHttpClient.Builder()
                    .connectTimeout(ABTestConfig.getProbeConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(ABTestConfig.getProbeReadTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(ABTestConfig.getProbeWriteTimeout(), TimeUnit.MILLISECONDS)
                    .pingInterval(ABTestConfig.getProbePingInterval(), TimeUnit.MILLISECONDS)
                    .build();

            final Request request = new Request.Builder()
                    .url("wss://" + address.host + ":" + address.port + "/websocket")
                    .build();

            messages.add(String.format("newWebSocket %s %s", ReportClock.currentTime(true), TimeUtil.elapsedTime()));
            webSocket = client.newWebSocket(request, new WebSocketListener() {

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    NimLog.d("WebSocketClient", String.format("onMessage bytes: %s %s %s", webSocket, address, bytes));

                    if (bytes == null) {
                        String info = String.format("onMessage bytes is null: %s", address);
                        NimLog.e("WebSocketClient", info);
                        callback.notifyResult(-3, false, info, messages);
                    } else {
                        try {
                            // Only the packet header is decoded; the body is left unread in the
                            // unpacker.
                            ResponseParser.RawResponse response = unpackResponse(bytes.toByteArray());
                            String info = String.format("onMessage(bytes): %s %s", address, response);
                            NimLog.d("WebSocketClient", info);
                            // The header's resCode becomes the result code, or 200 when there is
                            // no header. The probe counts as successful even for a non-200 code.
                            short resCode = response.header != null ? response.header.getResCode() : 200;
                            callback.notifyResult(resCode, true, info, messages);
                        } catch (Throwable e) {
                            String info = String.format("onMessage(bytes:%s): %s %s", bytes.size(), address, e);
                            NimLog.e("WebSocketClient", info, e);
                            callback.notifyResult(-3, false, info, messages);
                        }
                    }
                    // Counting down releases the blocked probe thread; the socket is then closed
                    // with code 1000.
                    latch.countDown();
                    closeWebSocket();
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    NimLog.d("WebSocketClient", String.format("onMessage(text): %s %s", webSocket, text));
                    String info = String.format("onMessage text: %s", text);
                    // Any text reply counts as success with code 200, without being parsed.
                    callback.notifyResult(200, true, info, messages);
                    latch.countDown();
                    closeWebSocket();
                }

                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    NimLog.d("WebSocketClient", String.format("onOpen: %s %s", webSocket, response));
                    messages.add(String.format("onOpen %s %s %s", response, ReportClock.currentTime(true), TimeUtil.elapsedTime()));
                    // The request is packed as header then body, with an empty property map, and
                    // sent as one binary frame.
                    LinkRequest req = new LinkRequest(address);
                    req.setProperties(new PropertyMap());
                    // 创建请求包
                    Packer packer = new Packer();
                    packer.put(req.getHeader());
                    packer.put(req.pack().getBuffer());
                    // 发送请求
                    if (!webSocket.send(ByteString.of(packer.getBuffer()))) {
                        String info = String.format("webSocket.send false: %s", address);
                        NimLog.e("WebSocketClient", info);
                        // If OkHttp refuses the frame, -2 is reported at once instead of waiting
                        // for a reply.
                        callback.notifyResult(-2, false, info, messages);
                        latch.countDown();
                        closeWebSocket();
                    }
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    NimLog.e("WebSocketClient", String.format("onFailure: %s %s %s %s", webSocket, address, t, response), t);
                    String info = String.format("onFailure: %s %s %s", address, t, response);
                    callback.notifyResult(-1, false, info, messages);
                    latch.countDown();
                    closeWebSocket();
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    NimLog.d("WebSocketClient", String.format("onClosed: WebSocket connection closed: %s %s %s %s", webSocket, address, code, reason));
                    String info = String.format("onClosed: %s %s %s", address, code, reason);
                    // The close code becomes the result code. This is the only path that calls
                    // cleanupResources.
                    callback.notifyResult(code, false, info, messages);
                    latch.countDown();
                    closeWebSocket();
                    cleanupResources();
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    NimLog.d("WebSocketClient", String.format("onClosing: %s %s %s %s", webSocket, address, code, reason));
                    String info = String.format("onClosing: %s %s %s", address, code, reason);
                    // Reports the close code and closes the socket. A later onClosed still
                    // runs, but its notify is ignored.
                    callback.notifyResult(code, false, info, messages);
                    latch.countDown();
                    closeWebSocket();
                }
            });

            // On timeout, -4 is reported and the socket closed; a listener callback arriving later
            // is dropped by notifyResult.
            if (!latch.await(ABTestConfig.getProbeAwaitTimeout(), TimeUnit.MILLISECONDS)) {
                String info = String.format("latch.await timeout: %s", address);
                NimLog.e("WebSocketClient", info);
                callback.notifyResult(-4, false, info, messages);
                closeWebSocket();
            }
        } catch (InterruptedException e) {
            String info = String.format("latch.await interrupted: %s %s", address, e);
            NimLog.e("WebSocketClient", info, e);
            // Interruption is reported like a timeout, with -4.
            callback.notifyResult(-4, false, info, messages);
            closeWebSocket();
        } catch (Throwable t) {
            // Any other exception is logged and reported as a failure.
            NimLog.e("WebSocketClient", "probe exception", t);
            callback.notifyResult(-1, false, String.format("probe exception: %s %s", address, t), messages);
        }
    }

    private void closeWebSocket() {
        try {
            if (webSocket != null) {
                webSocket.close(1000, "Closing Connection");
                // Clearing the field makes later calls from other callbacks or the timeout path do
                // nothing.
                webSocket = null;
            }
        } catch (Throwable t) {
            NimLog.e("WebSocketClient", "closeWebSocket exception", t);
        }
    }

    private void cleanupResources() {
        try {
            if (client != null) {
                // Shutting down the dispatcher's executor lets its threads end. The client field
                // is cleared so a repeat call does nothing.
                client.dispatcher().executorService().shutdown();
                client = null;
            }
        } catch (Throwable e) {
            NimLog.e("WebSocketClient", "cleanupResources exception", e);
        }
    }

    private ResponseParser.RawResponse unpackResponse(byte[] buff) {
        Unpacker cr = new Unpacker(buff);
        PacketHeader hp = new PacketHeader();
        cr.unmarshal(hp);
        NimLog.d("WebSocketClient", String.format("unpackResponse: %s", hp));

        // The unpacker is returned alongside the header so the rest of the body can still be read
        // from it.
        ResponseParser.RawResponse response = new ResponseParser.RawResponse();
        response.header = hp;
        response.unpacker = cr;
        return response;
    }

    public abstract static class ProbeCallback {
        /**
         * Belongs to the callback object, not to one probe, so a callback reused for a second
         * probe never reports again.
         */
        private final AtomicBoolean notified = new AtomicBoolean(false);

        private void notifyResult(int resultCode, boolean success, String desc, List<String> messages) {
            // compareAndSet lets exactly one of the listener, timeout and exception paths deliver.
            // For example, after a -4 timeout, a late onFailure finds the flag already set and is
            // dropped.
            if (notified.compareAndSet(false, true)) {
                try {
                    messages.add(String.format("notifyResult %s %s %s", desc, ReportClock.currentTime(true), TimeUtil.currentTime()));
                    onResult(resultCode, success, StringUtil.join(messages, "\n"));
                } catch (Throwable e) {
                    // Exceptions from onResult are logged and not rethrown, so neither the
                    // listener thread nor the probe thread is interrupted by them.
                    NimLog.e("WebSocketClient", "onResult exception", e);
                }
            }
        }

        public abstract void onResult(int resultCode, boolean success, String lastInfo);
    }
}
