/*
 * Stand-in for the proxy engine's connection event list, as ConnectionEvents.iterator hands it.
 */
package dev.ralmevo.nextbox.libbox;

import java.util.Iterator;
import java.util.List;

public final class ConnectionEventIterator {
    private final Iterator<ConnectionEvent> it;

    ConnectionEventIterator(List<ConnectionEvent> list) { it = list.iterator(); }

    public boolean hasNext() { return it.hasNext(); }
    public ConnectionEvent next() { return it.next(); }
}
