/*
 * Stand-in for the proxy engine's group list, as CommandClient hands it to writeGroups.
 */
package dev.ralmevo.nextbox.libbox;

import java.util.Iterator;
import java.util.List;

public final class OutboundGroupIterator {
    private final Iterator<OutboundGroup> it;

    OutboundGroupIterator(List<OutboundGroup> list) { it = list.iterator(); }

    public boolean hasNext() { return it.hasNext(); }
    public OutboundGroup next() { return it.next(); }
}
