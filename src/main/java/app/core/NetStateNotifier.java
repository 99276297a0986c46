package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Current connectivity as last reported by the system broadcast (NetStateUtil's receiver):
 * whether the device is connected and the network type (-1 = none).
 */
public final class NetStateNotifier {
    private static volatile boolean connected = true;
    private static volatile int networkType = -1;

    private NetStateNotifier() {
    }

    public static void onConnectivityChanged(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        connected = info != null && info.isConnected();
        networkType = connected ? info.getType() : -1;
        Logger.getInstance().info("NetState", "connected=" + connected + " type=" + networkType);
    }

    public static boolean isConnected() {
        return connected;
    }

    public static int getNetworkType() {
        return networkType;
    }
}
