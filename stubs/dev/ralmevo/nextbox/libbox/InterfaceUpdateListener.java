/*
 * Stand-in for the proxy engine's default-interface listener, handed to the platform's monitor:
 * the app reports each change of the default network's interface (empty name, index -1: none).
 */
package dev.ralmevo.nextbox.libbox;

public interface InterfaceUpdateListener {
    void updateDefaultInterface(String name, int index, boolean expensive, boolean constrained);
}
