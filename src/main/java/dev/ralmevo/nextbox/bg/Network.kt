/*
 * Reports whether the current network is cellular without Wi-Fi. It prefers
 * DefaultNetworkMonitor's tracked network and falls back to the system's active network. A missing
 * ConnectivityManager, network or capabilities gives false.
 */
package dev.ralmevo.nextbox.bg

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

fun onMobileData(context: Context): Boolean {
    val connectivityManager = context.getSystemService(ConnectivityManager::class.java) ?: return false
    // The monitor's network wins even when it differs from the active network. A network with
    // both cellular and Wi-Fi transports counts as not mobile.
    val network = DefaultNetworkMonitor.defaultNetwork ?: connectivityManager.activeNetwork ?: return false
    val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
    return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
        !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
}
