/*
 * Stand-in for the proxy engine's boxed string, as TunOptions hands the DNS mode.
 */
package dev.ralmevo.nextbox.libbox;

public final class StringBox {
    private final String value;

    StringBox(String value) { this.value = value; }

    public String getValue() { return value; }
}
