// Stand-in for the NetEase NIM IM SDK internals (com.netease.nimlib.abtest.ABTestConfig): timeouts (ms) of the WebSocket link and its probe.
// The SDK gets them from its A/B test config; here they are settable values with the SDK's usual defaults.
package com.netease.nimlib.abtest;

public final class ABTestConfig {
    private static long webSocketTimeout = 30_000;
    private static long probeConnectTimeout = 5_000;
    private static long probeReadTimeout = 5_000;
    private static long probeWriteTimeout = 5_000;
    private static long probePingInterval = 0;
    private static long probeAwaitTimeout = 10_000;

    private ABTestConfig() {
    }

    public static void setWebSocketTimeout(long ms) {
        webSocketTimeout = ms;
    }

    public static void setProbeTimeouts(long connect, long read, long write, long ping, long await) {
        probeConnectTimeout = connect;
        probeReadTimeout = read;
        probeWriteTimeout = write;
        probePingInterval = ping;
        probeAwaitTimeout = await;
    }

    public static long getWebSocketTimeout() {
        return webSocketTimeout;
    }

    public static long getProbeConnectTimeout() {
        return probeConnectTimeout;
    }

    public static long getProbeReadTimeout() {
        return probeReadTimeout;
    }

    public static long getProbeWriteTimeout() {
        return probeWriteTimeout;
    }

    public static long getProbePingInterval() {
        return probePingInterval;
    }

    public static long getProbeAwaitTimeout() {
        return probeAwaitTimeout;
    }
}
