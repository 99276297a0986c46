package com.lanlarex.qy.common.net;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Tells why a request failed, and lets code that runs inside a failure callback read that reason
 * (see current()). NO_NETWORK: no connection; SERVER: an HTTP error status; PARSE: the body did
 * not convert; SILENT: the caller asked for no failure tips.
 */
public final class HttpFailureContext {
    public enum Type { NO_NETWORK, SERVER, PARSE, SILENT }

    private static final ThreadLocal<Type> CURRENT = new ThreadLocal<>();

    private HttpFailureContext() {
    }

    /** Status 0 or a connect/DNS/timeout exception means the network was not reachable. */
    public static Type classify(int statusCode, Throwable throwable) {
        if (statusCode == 0 || throwable instanceof UnknownHostException
                || throwable instanceof ConnectException
                || throwable instanceof SocketTimeoutException) {
            return Type.NO_NETWORK;
        }
        return Type.SERVER;
    }

    /** Runs r with type as the current failure type, restoring the previous one afterwards. */
    public static void runWithType(Type type, Runnable r) {
        Type previous = CURRENT.get();
        CURRENT.set(type);
        try {
            r.run();
        } finally {
            CURRENT.set(previous);
        }
    }

    /** The failure type of the failure callback running on this thread, or null outside one. */
    public static Type current() {
        return CURRENT.get();
    }
}
