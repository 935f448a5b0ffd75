/*
 * Stand-in for the proxy engine's owner of a connection: the app packages behind it.
 */
package dev.ralmevo.nextbox.libbox;

public interface ProcessInfo {
    StringIterator packageNames();
}
