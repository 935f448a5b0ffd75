/*
 * Stand-in for the proxy engine's string list, in both directions: the app hands lists over
 * (bg.StringArray) and the engine hands them back (TUN packages, DNS servers).
 */
package dev.ralmevo.nextbox.libbox;

public interface StringIterator {
    boolean hasNext();
    String next();
}
