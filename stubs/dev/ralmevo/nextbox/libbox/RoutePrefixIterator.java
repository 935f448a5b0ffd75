/*
 * Stand-in for the proxy engine's prefix list, one per TunOptions getter.
 */
package dev.ralmevo.nextbox.libbox;

import java.util.Iterator;
import java.util.List;

public final class RoutePrefixIterator {
    private final Iterator<RoutePrefix> it;

    RoutePrefixIterator(List<RoutePrefix> list) { it = list.iterator(); }

    public boolean hasNext() { return it.hasNext(); }
    public RoutePrefix next() { return it.next(); }
}
