/*
 * Reports whether the current network is cellular without Wi-Fi. It prefers
 * DefaultNetworkMonitor's tracked network and falls back to the system's active network. A missing
 * ConnectivityManager, network or capabilities gives false.
 */
package dev.ralmevo.nextbox.bg;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class NetworkKt {
    public static final boolean onMobileData(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
        if (connectivityManager == null) {
            return false;
        }
        // The monitor's network wins even when it differs from the active network. A network with
        // both cellular and Wi-Fi transports counts as not mobile.
        Network network = DefaultNetworkMonitor.INSTANCE.getDefaultNetwork();
        if (network == null) {
            network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
        }
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return false;
        }
        // Transport 0 is cellular, 1 is Wi-Fi.
        return capabilities.hasTransport(0) && !capabilities.hasTransport(1);
    }
}
