/*
 * Tracks the system's default network and pushes its interface to an InterfaceUpdateListener.
 * start registers one ConnectivityManager callback, whose events run on a dedicated handler
 * thread. Each event for the tracked network calls notifyListener. That method resolves the
 * interface name and index, reports them, and compares a NetworkSnapshot of network, interface and
 * stable addresses with the previous one to decide whether to fire onSameInterfaceChange and
 * onNetworkChange. defaultNetwork, last and lost are shared static state, and stop resets all
 * three. setListener pushes whatever defaultNetwork holds at that moment, so before start it
 * reports no interface.
 */
package dev.ralmevo.nextbox.bg

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.system.OsConstants
import dev.ralmevo.nextbox.App
import dev.ralmevo.nextbox.libbox.InterfaceUpdateListener
import java.net.NetworkInterface

/** One report of the default network: the network, its interface and its stable addresses. */
internal data class NetworkSnapshot(val network: Network, val interfaceName: String, val addresses: List<String>)

object DefaultNetworkMonitor {
    /**
     * The network currently treated as default. It is written by the callback thread and by start
     * and stop, and read from any thread, hence volatile.
     */
    @Volatile var defaultNetwork: Network? = null
        private set
    /**
     * Snapshot from the last successful report. It is null before the first report and after a
     * loss.
     */
    private var last: NetworkSnapshot? = null
    @Volatile private var listener: InterfaceUpdateListener? = null
    /**
     * Set when a network that had been reported is lost. The next report then counts as a change
     * even though last is null.
     */
    private var lost = false
    @Volatile var onNetworkChange: (() -> Unit)? = null
    @Volatile var onSameInterfaceChange: (() -> Unit)? = null
    /**
     * Read and written only inside the synchronized start and stop, so the callback is registered
     * at most once at a time.
     */
    private var registered = false
    private val handler by lazy { createHandler() }
    /**
     * Networks must have both capabilities 12 and 13. Metering is not part of the request, so
     * metered networks are tracked too and flagged as expensive later.
     */
    private val request = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED).build()
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // A newly matched network becomes the default at once; it is not compared with the
            // previous value.
            defaultNetwork = network
            notifyListener(network)
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            // Changes on any network other than the tracked one are ignored.
            if (network == defaultNetwork) notifyListener(network)
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            if (network == defaultNetwork) notifyListener(network)
        }

        override fun onLost(network: Network) {
            // Losing a network that is not tracked leaves the state untouched. Losing the tracked
            // one reports that no interface exists.
            if (network == defaultNetwork) {
                defaultNetwork = null
                notifyListener(null)
            }
        }
    }

    fun newHandler(): Handler = createHandler()

    private fun createHandler(): Handler {
        val thread = HandlerThread("network-monitor")
        thread.start()
        // getLooper blocks until the started thread has created its looper, so the Handler is
        // always bound to that thread.
        return Handler(thread.looper)
    }

    @Synchronized
    fun start() {
        if (!registered) {
            // On API 31 and later the callback follows the best network that matches the request;
            // older versions use requestNetwork. Both deliver events on the monitor's handler
            // thread.
            if (Build.VERSION.SDK_INT >= 31) {
                App.connectivity.registerBestMatchingNetworkCallback(request, callback, handler)
            } else {
                App.connectivity.requestNetwork(request, callback, handler)
            }
            registered = true
            // Seeds defaultNetwork with the active network so readers have a value before
            // onAvailable arrives. A later onAvailable overwrites it.
            if (defaultNetwork == null) {
                defaultNetwork = App.connectivity.activeNetwork
            }
        }
    }

    @Synchronized
    fun stop() {
        if (registered) {
            try {
                // Unregister failures are ignored so the state below is still reset.
                App.connectivity.unregisterNetworkCallback(callback)
            } catch (_: Throwable) {
            }
            registered = false
            defaultNetwork = null
            // Clearing the snapshot means the first report after a restart is not compared with a
            // network from the previous run.
            last = null
            lost = false
        }
    }

    fun setListener(listener: InterfaceUpdateListener) {
        this.listener = listener
        // Runs on the caller's thread. It can block for about a second while notifyListener
        // retries the interface lookup.
        notifyListener(defaultNetwork)
    }

    @Synchronized
    fun removeListener(listener: InterfaceUpdateListener) {
        // Clears the listener only if the given one is still installed, so removing a stale
        // listener does not detach its replacement.
        if (this.listener === listener) this.listener = null
    }

    private fun notifyListener(network: Network?) {
        // The listener is read once so a concurrent change cannot switch it mid-report. With
        // no listener nothing is computed and the snapshot state stays as it is.
        val current = listener ?: return
        // A null network means loss: the listener gets an empty interface name, index -1
        // and not expensive. lost is set only if something had been reported, so a loss
        // before any report never fires onNetworkChange later.
        if (network == null) {
            synchronized(this) {
                if (last != null) lost = true
                last = null
            }
            current.updateDefaultInterface("", -1, false, false)
            return
        }
        // The interface may not be ready yet, so retry a few times.
        repeat(10) {
            val properties = App.connectivity.getLinkProperties(network)
            // A null interface name, an unknown interface or any other exception is treated as a
            // missing index.
            val index = runCatching { NetworkInterface.getByName(properties?.interfaceName).index }.getOrNull()
            // Up to 10 attempts, 100 ms apart, about one second in all. If the interface
            // never resolves, the loop ends with no report and last unchanged.
            if (properties == null || index == null) {
                Thread.sleep(100)
                return@repeat
            }
            val capabilities = App.connectivity.getNetworkCapabilities(network)
            // NOT_METERED (11): only known capabilities without it count as expensive.
            val expensive = capabilities != null &&
                !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            // The last argument is always false here.
            current.updateDefaultInterface(properties.interfaceName, index, expensive, false)
            val interfaceName = properties.interfaceName ?: ""
            // Temporary and link-local addresses are dropped, so changes only among them leave
            // hostList, and so the snapshot's address list, the same.
            val hostList = properties.linkAddresses
                .filter { (it.flags and OsConstants.IFA_F_TEMPORARY) == 0 && !it.address.isLinkLocalAddress }
                .map { it.address.hostAddress ?: "" }
            val snapshot = NetworkSnapshot(network, interfaceName, hostList)
            val old: NetworkSnapshot?
            val changed: Boolean
            synchronized(this) {
                old = last
                last = snapshot
                changed = (old != null && old != snapshot) || (old == null && lost)
                if (changed) lost = false
            }
            // Fires when the interface name is unchanged but the network or the stable
            // address list differs, for example when wlan0 moves to another network or
            // gains a new stable address.
            if (old != null && old.interfaceName == interfaceName && !(old.network == network && old.addresses == hostList)) {
                onSameInterfaceChange?.invoke()
            }
            // Fires when the snapshot is not equal to the previous one, or on the
            // first report after a loss. The very first report after start, with lost
            // false, fires nothing. Example: losing wlan0 sets lost and clears last;
            // when rmnet0 then reports, old is null and lost is true, so this fires
            // and lost is cleared.
            if (changed) onNetworkChange?.invoke()
            return
        }
    }
}
