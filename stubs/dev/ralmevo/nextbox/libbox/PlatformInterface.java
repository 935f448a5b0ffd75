/*
 * Stand-in for the proxy engine's platform hooks, implemented by the app's services (bg.Platform):
 * the engine opens the TUN through openTun when a loaded config has a "tun" inbound, watches the
 * default interface between load and close, and resolves node host names through the app's DNS
 * transport. autoDetectInterfaceControl keeps a socket out of the tunnel.
 */
package dev.ralmevo.nextbox.libbox;

public interface PlatformInterface {
    /** Builds the TUN from [options] and returns its file descriptor. */
    int openTun(TunOptions options) throws Exception;
    /** Protects socket [fd] from the tunnel. */
    void autoDetectInterfaceControl(int fd) throws Exception;
    /** Starts reporting the default interface to [listener]. */
    void startDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;
    /** Stops reporting to [listener]. */
    void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;
    /** The app's DNS transport; null lets the engine resolve by itself. */
    LocalDNSTransport localDNSTransport();
}
