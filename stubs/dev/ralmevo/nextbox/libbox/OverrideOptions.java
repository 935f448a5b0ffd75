/*
 * Stand-in for the proxy engine's load-time overrides: the per-app include or exclude lists that
 * replace the TUN inbound's own when CommandServer.startOrReloadService loads a config.
 */
package dev.ralmevo.nextbox.libbox;

public final class OverrideOptions {
    private StringIterator includePackage;
    private StringIterator excludePackage;

    public StringIterator getIncludePackage() { return includePackage; }
    public void setIncludePackage(StringIterator v) { includePackage = v; }
    public StringIterator getExcludePackage() { return excludePackage; }
    public void setExcludePackage(StringIterator v) { excludePackage = v; }
}
