/*
 * Stand-in for the proxy engine's command client: it talks to the server started last. connect
 * streams the options' commands to the handler on its own thread, one round per status interval
 * (at least 100 ms): status (1) every round, new log lines (0, after clearLogs and the kept lines),
 * the groups (2) whenever they changed, and the open connections (4) as a reset batch at first,
 * whenever they changed and every round while any is open (as the engine reports their traffic). A
 * client with no commands streams nothing and only sends commands
 * (select, URL test, close connections).
 */
package dev.ralmevo.nextbox.libbox;

import java.util.List;

public final class CommandClient {
    private final CommandClientHandler handler;
    private final CommandClientOptions options;
    private volatile CommandServer server;
    private volatile boolean stopped;

    CommandClient(CommandClientHandler handler, CommandClientOptions options) {
        this.handler = handler;
        this.options = options;
    }

    /** Connects to the running server and starts the stream; throws when no server runs. */
    public void connect() throws Exception {
        CommandServer s = server();
        server = s;
        stopped = false;
        if (options.commands.isEmpty()) return;
        Thread t = new Thread(() -> stream(s), "command-client");
        t.setDaemon(true);
        t.start();
    }

    /** Stops the stream; the handler hears nothing more. */
    public void disconnect() {
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
    }

    /** Routes group [groupTag] through [outboundTag]. */
    public void selectOutbound(String groupTag, String outboundTag) throws Exception {
        server().select(groupTag, outboundTag);
    }

    /** Times the members of group [groupTag]; see CommandServer. */
    public void urlTest(String groupTag) throws Exception {
        server().urlTest(groupTag);
    }

    /** Closes every connection. */
    public void closeConnections() throws Exception {
        server().closeConnection(null);
    }

    /** Closes connection [id]. */
    public void closeConnection(String id) throws Exception {
        server().closeConnection(id);
    }

    private CommandServer server() throws Exception {
        CommandServer s = server != null ? server : Libbox.current;
        if (s == null || s.isClosed()) throw new Exception("command server not running");
        return s;
    }

    private void stream(CommandServer s) {
        boolean logs = options.commands.contains(0), status = options.commands.contains(1);
        boolean groups = options.commands.contains(2), events = options.commands.contains(4);
        long interval = Math.max(options.getStatusInterval(), 100_000_000L) / 1_000_000;
        long[] seen = {0};
        long[] last = s.traffic();
        long lastAt = System.nanoTime();
        int groupsSent = -1, connectionsSent = -1;
        if (stopped) return;
        handler.connected();
        if (logs && !stopped) handler.clearLogs();
        while (!stopped) {
            if (s.isClosed()) {
                handler.disconnected("command server closed");
                return;
            }
            if (status) {
                long[] t = s.traffic();
                long now = System.nanoTime();
                double secs = Math.max(now - lastAt, 1) / 1e9;
                // Totals below the last ones were reset by a reload: all of them are new.
                long up = t[0] >= last[0] ? t[0] - last[0] : t[0];
                long down = t[1] >= last[1] ? t[1] - last[1] : t[1];
                last = t;
                lastAt = now;
                Runtime rt = Runtime.getRuntime();
                StatusMessage m = new StatusMessage(t[0], t[1], (long) (up / secs), (long) (down / secs),
                        rt.totalMemory() - rt.freeMemory(), Thread.activeCount(), 0);
                if (!stopped) handler.writeStatus(m);
            }
            if (logs) {
                List<LogEntry> lines = s.logsSince(seen);
                if (!lines.isEmpty() && !stopped) handler.writeLogs(new LogIterator(lines));
            }
            if (groups && s.groupsVersion() != groupsSent) {
                groupsSent = s.groupsVersion();
                List<OutboundGroup> list = s.groups();
                if (!stopped) handler.writeGroups(new OutboundGroupIterator(list));
            }
            List<ConnectionEvent> list = events ? s.connections() : List.of();
            if (events && (s.connectionsVersion() != connectionsSent || !list.isEmpty())) {
                connectionsSent = s.connectionsVersion();
                if (!stopped) handler.writeConnectionEvents(new ConnectionEvents(true, list));
            }
            synchronized (this) {
                if (stopped) return;
                try {
                    wait(interval);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
