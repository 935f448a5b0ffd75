/*
 * Stand-in for the proxy engine's entry points (a whole engine, not rebuilt here).
 */
package dev.ralmevo.nextbox.libbox;

public final class Libbox {
    private Libbox() {}

    /** Loads nothing: there is no native engine behind this stand-in. */
    public static void touch() {}
}
