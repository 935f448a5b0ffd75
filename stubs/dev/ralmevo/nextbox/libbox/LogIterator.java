/*
 * Stand-in for the proxy engine's batch of log lines, as CommandClient hands it to writeLogs.
 */
package dev.ralmevo.nextbox.libbox;

import java.util.Iterator;
import java.util.List;

public final class LogIterator {
    private final Iterator<LogEntry> it;

    LogIterator(List<LogEntry> list) { it = list.iterator(); }

    public boolean hasNext() { return it.hasNext(); }
    public LogEntry next() { return it.next(); }
}
