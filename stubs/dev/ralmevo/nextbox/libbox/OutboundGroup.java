/*
 * Stand-in for the proxy engine's outbound group: a "selector" or "urltest" outbound of the loaded
 * config, with the member it routes through now.
 */
package dev.ralmevo.nextbox.libbox;

public final class OutboundGroup {
    private final String tag;
    private final String selected;

    OutboundGroup(String tag, String selected) {
        this.tag = tag;
        this.selected = selected;
    }

    public String getTag() { return tag; }
    public String getSelected() { return selected; }
}
