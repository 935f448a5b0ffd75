/*
 * Stand-in for the proxy engine's server callbacks, implemented by BoxRunner: the engine asks the
 * app for reloads, stops and system-proxy state through it and hands it debug messages.
 */
package dev.ralmevo.nextbox.libbox;

public interface CommandServerHandler {
    int connectSSHAgent() throws Exception;
    SystemProxyStatus getSystemProxyStatus() throws Exception;
    void serviceReload() throws Exception;
    void serviceStop() throws Exception;
    void setSystemProxyEnabled(boolean enabled) throws Exception;
    void triggerNativeCrash() throws Exception;
    void writeDebugMessage(String message);
}
