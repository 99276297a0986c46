package config;

/**
 * The server clock as last seen in a response's Date header (written by the JSON response
 * handlers): the server time then, and the device's elapsed realtime at that moment, so
 * serverTimeMillis + (elapsedRealtime() - elapsedRealtimeAtSync) is the server's time now.
 */
public final class ServerTimeSync {
    public static volatile long serverTimeMillis;
    public static volatile long elapsedRealtimeAtSync;

    private ServerTimeSync() {
    }
}
