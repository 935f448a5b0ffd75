/*
 * Stand-in for the proxy engine's system-proxy state, which CommandServerHandler returns; the app
 * keeps no system proxy, so it carries nothing.
 */
package dev.ralmevo.nextbox.libbox;

public final class SystemProxyStatus {
}
