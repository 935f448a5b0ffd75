/*
 * Stand-in for the proxy engine's client options: the commands to stream (0 logs, 1 status,
 * 2 groups, 4 connection events) and the status interval in nanoseconds.
 */
package dev.ralmevo.nextbox.libbox;

import java.util.LinkedHashSet;
import java.util.Set;

public final class CommandClientOptions {
    final Set<Integer> commands = new LinkedHashSet<>();
    private long statusInterval;

    /** Adds one command to stream. */
    public void addCommand(int command) { commands.add(command); }

    public long getStatusInterval() { return statusInterval; }
    public void setStatusInterval(long nanos) { statusInterval = nanos; }
}
