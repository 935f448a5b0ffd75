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
package dev.ralmevo.nextbox.bg;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.system.OsConstants;

import dev.ralmevo.nextbox.App;
import dev.ralmevo.nextbox.libbox.InterfaceUpdateListener;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.Callback;
import unnamed.CollectionHelpers;
import unnamed.Failure;
import unnamed.IndexedLambda;
import unnamed.LazyValue;
import unnamed.ListHelpers;
import unnamed.NetworkSnapshot;
import unnamed.ObjectsUtil;
import unnamed.SyncLazy;

public final class DefaultNetworkMonitor {
    public static final int $stable = 0;
    /**
     * The network currently treated as default. It is written by the callback thread and by start
     * and stop, and read from any thread, hence volatile.
     */
    private static volatile Network defaultNetwork;
    /**
     * Snapshot from the last successful report. It is null before the first report and after a
     * loss.
     */
    private static NetworkSnapshot last;
    private static volatile InterfaceUpdateListener listener;
    /**
     * Set when a network that had been reported is lost. The next report then counts as a change
     * even though last is null.
     */
    private static boolean lost;
    private static volatile Callback onNetworkChange;
    private static volatile Callback onSameInterfaceChange;
    /**
     * Read and written only inside the synchronized start and stop, so the callback is registered
     * at most once at a time.
     */
    private static boolean registered;
    public static final DefaultNetworkMonitor INSTANCE = new DefaultNetworkMonitor();
    private static final LazyValue handler$delegate = new SyncLazy(new IndexedLambda(25));
    /**
     * Networks must have both capabilities 12 and 13. Metering is not part of the request, so
     * metered networks are tracked too and flagged as expensive later.
     */
    private static final NetworkRequest request = new NetworkRequest.Builder().addCapability(12).addCapability(13).build();
    private static final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // A newly matched network becomes the default at once; it is not compared with the
            // previous value.
            DefaultNetworkMonitor.defaultNetwork = network;
            DefaultNetworkMonitor.INSTANCE.notifyListener(network);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            // Changes on any network other than the tracked one are ignored.
            if (network.equals(DefaultNetworkMonitor.INSTANCE.getDefaultNetwork())) {
                DefaultNetworkMonitor.INSTANCE.notifyListener(network);
            }
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            if (network.equals(DefaultNetworkMonitor.INSTANCE.getDefaultNetwork())) {
                DefaultNetworkMonitor.INSTANCE.notifyListener(network);
            }
        }

        @Override
        public void onLost(Network network) {
            // Losing a network that is not tracked leaves the state untouched. Losing the tracked
            // one reports that no interface exists.
            if (network.equals(DefaultNetworkMonitor.INSTANCE.getDefaultNetwork())) {
                DefaultNetworkMonitor.defaultNetwork = null;
                DefaultNetworkMonitor.INSTANCE.notifyListener(null);
            }
        }
    };

    private DefaultNetworkMonitor() {
    }

    public static Handler newHandler() {
        return createHandler();
    }

    private final Handler getHandler() {
        return (Handler) handler$delegate.getValue();
    }

    private static final Handler createHandler() {
        HandlerThread thread = new HandlerThread("network-monitor");
        thread.start();
        // getLooper blocks until the started thread has created its looper, so the Handler is
        // always bound to that thread.
        Looper looper = thread.getLooper();
        return new Handler(looper);
    }

    public final Network getDefaultNetwork() {
        return defaultNetwork;
    }

    public final Callback getOnNetworkChange() {
        return onNetworkChange;
    }

    public final void setOnNetworkChange(Callback onNetworkChange) {
        DefaultNetworkMonitor.onNetworkChange = onNetworkChange;
    }

    public final Callback getOnSameInterfaceChange() {
        return onSameInterfaceChange;
    }

    public final void setOnSameInterfaceChange(Callback onSameInterfaceChange) {
        DefaultNetworkMonitor.onSameInterfaceChange = onSameInterfaceChange;
    }

    public final synchronized void start() {
        if (!registered) {
            // On API 31 and later the callback follows the best network that matches the request;
            // older versions use requestNetwork. Both deliver events on the monitor's handler
            // thread.
            if (Build.VERSION.SDK_INT >= 31) {
                App.Companion.getConnectivity().registerBestMatchingNetworkCallback(request, callback, getHandler());
            } else {
                App.Companion.getConnectivity().requestNetwork(request, callback, getHandler());
            }
            registered = true;
            // Seeds defaultNetwork with the active network so readers have a value before
            // onAvailable arrives. A later onAvailable overwrites it.
            if (defaultNetwork == null) {
                defaultNetwork = App.Companion.getConnectivity().getActiveNetwork();
            }
        }
    }

    public final synchronized void stop() {
        if (registered) {
            try {
                // Unregister failures are ignored so the state below is still reset.
                App.Companion.getConnectivity().unregisterNetworkCallback(callback);
            } catch (Throwable th) {
            }
            registered = false;
            defaultNetwork = null;
            // Clearing the snapshot means the first report after a restart is not compared with a
            // network from the previous run.
            last = null;
            lost = false;
        }
    }

    public final void setListener(InterfaceUpdateListener listener) {
        DefaultNetworkMonitor.listener = listener;
        // Runs on the caller's thread. It can block for about a second while notifyListener
        // retries the interface lookup.
        notifyListener(defaultNetwork);
    }

    public final synchronized void removeListener(InterfaceUpdateListener listener) {
        // Clears the listener only if the given one is still installed, so removing a stale
        // listener does not detach its replacement.
        if (DefaultNetworkMonitor.listener == listener) {
            DefaultNetworkMonitor.listener = null;
        }
    }

    private final void notifyListener(Network network) {
        try {
            // The listener is read once so a concurrent change cannot switch it mid-report. With
            // no listener nothing is computed and the snapshot state stays as it is.
            InterfaceUpdateListener current = listener;
            if (current != null) {
                // A null network means loss: the listener gets an empty interface name, index -1
                // and not expensive. lost is set only if something had been reported, so a loss
                // before any report never fires onNetworkChange later.
                if (network == null) {
                    synchronized (this) {
                        if (last != null) {
                            lost = true;
                        }
                        last = null;
                    }
                    current.updateDefaultInterface("", -1, false, false);
                    return;
                }
                int i = 0;
                // The interface may not be ready yet, so retry a few times.
                while (i < 10) {
                    LinkProperties properties = App.Companion.getConnectivity().getLinkProperties(network);
                    Object result;
                    try {
                        // A null interface name, an unknown interface or any other exception
                        // becomes a Failure and is treated as a missing index.
                        result = NetworkInterface.getByName(properties != null ? properties.getInterfaceName() : null).getIndex();
                    } catch (Throwable th) {
                        result = new Failure(th);
                    }
                    Integer index = (Integer) (result instanceof Failure ? null : result);
                    // Up to 10 attempts, 100 ms apart, about one second in all. If the interface
                    // never resolves, the loop ends with no report and last unchanged.
                    if (properties == null || index == null) {
                        Thread.sleep(100);
                        i++;
                    } else {
                        NetworkCapabilities capabilities = App.Companion.getConnectivity().getNetworkCapabilities(network);
                        // Capability 11 is NOT_METERED; only known capabilities without it count as expensive.
                        boolean expensive = capabilities != null && !capabilities.hasCapability(11);
                        // The last argument is always false here.
                        current.updateDefaultInterface(properties.getInterfaceName(), index.intValue(), expensive, false);
                        String interfaceName = properties.getInterfaceName();
                        if (interfaceName == null) {
                            interfaceName = "";
                        }
                        List<LinkAddress> addresses = properties.getLinkAddresses();
                        int flags = OsConstants.IFA_F_TEMPORARY;
                        List<LinkAddress> stableAddresses = new ArrayList<>();
                        for (LinkAddress linkAddress : addresses) {
                            // Temporary and link-local addresses are dropped, so changes only
                            // among them leave hostList, and so the snapshot's address list, the
                            // same.
                            if ((linkAddress.getFlags() & flags) == 0 && !linkAddress.getAddress().isLinkLocalAddress()) {
                                stableAddresses.add(linkAddress);
                            }
                        }
                        Collection<String> hostAddresses = new ArrayList<>(ListHelpers.sizeOrDefault(stableAddresses, 10));
                        for (LinkAddress linkAddress : stableAddresses) {
                            String hostAddress = linkAddress.getAddress().getHostAddress();
                            if (hostAddress == null) {
                                hostAddress = "";
                            }
                            hostAddresses.add(hostAddress);
                        }
                        List hostList = CollectionHelpers.toList(hostAddresses);
                        NetworkSnapshot snapshot = new NetworkSnapshot(network, interfaceName, hostList);
                        NetworkSnapshot old;
                        boolean changed;
                        synchronized (this) {
                            old = last;
                            last = snapshot;
                            changed = (old != null && !old.equals(snapshot)) || (old == null && lost);
                            if (changed) {
                                lost = false;
                            }
                        }
                        // Fires when the interface name is unchanged but the network or the stable
                        // address list differs, for example when wlan0 moves to another network or
                        // gains a new stable address.
                        if (old != null && ObjectsUtil.equal(old.interfaceName, interfaceName) && !(ObjectsUtil.equal(old.network, network) && ObjectsUtil.equal(old.addresses, hostList))) {
                            Callback sameInterfaceCallback = onSameInterfaceChange;
                            if (sameInterfaceCallback != null) {
                                sameInterfaceCallback.invoke();
                            }
                        }
                        // Fires when the snapshot is not equal to the previous one, or on the
                        // first report after a loss. The very first report after start, with lost
                        // false, fires nothing. Example: losing wlan0 sets lost and clears last;
                        // when rmnet0 then reports, old is null and lost is true, so this fires
                        // and lost is cleared.
                        if (changed) {
                            Callback networkCallback = onNetworkChange;
                            if (networkCallback != null) {
                                networkCallback.invoke();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                }
            }
        } catch (Throwable t) {
            // InterruptedException from Thread.sleep, and any exception from the listener or the
            // callbacks, reaches the caller unchecked, including the ConnectivityManager callback
            // thread.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
