/*
 * Stand-in for the proxy engine's batch of connection events; reset means the batch replaces all
 * connections held so far. The stand-in sends only reset batches of the open connections.
 */
package dev.ralmevo.nextbox.libbox;

import java.util.List;

public final class ConnectionEvents {
    private final boolean reset;
    private final List<ConnectionEvent> events;

    ConnectionEvents(boolean reset, List<ConnectionEvent> events) {
        this.reset = reset;
        this.events = events;
    }

    public boolean getReset() { return reset; }
    public ConnectionEventIterator iterator() { return new ConnectionEventIterator(events); }
}
