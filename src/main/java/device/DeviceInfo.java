/*
 * Reports the type of the active connection, or -1 when there is none, and derives availability
 * from that value.
 */
package device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network facts of the device. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    /** ConnectivityManager.TYPE_* of the active connection, or -1 when offline. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network, and a network that is not connected
        // all map to -1, so isNetworkAvailable is false in each case.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != -1;
    }
}
