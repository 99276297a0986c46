/*
 * Reads the active network from the system ConnectivityManager again on every call. Both checks
 * return false when there is no manager or no active network.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import dd.AppContext;

/** Network state from the system ConnectivityManager. */
public class ConnectivityHelper {

    private static final ConnectivityHelper INSTANCE = new ConnectivityHelper();

    public static ConnectivityHelper getInstance() {
        return INSTANCE;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Connected means traffic can flow now, while isAvailable below only says the network could be
     * used.
     */
    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isAvailable();
    }
}
