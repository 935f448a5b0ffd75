/*
 * Stand-in for the proxy engine's command server (a whole engine, not rebuilt here). It holds the
 * config that startOrReloadService loads: the outbounds, the "selector"/"urltest" groups with the
 * member each routes through (the group's "default", else its first member), the traffic totals
 * since the load (and the part of them that went through the proxy) and the log lines it wrote.
 * Loading a config with a "tun" inbound asks the platform to open the TUN; while a config is loaded
 * the platform reports the default interface. No traffic flows through it: addTraffic and
 * addConnection let a test feed the totals and the open connections, with their bytes, that the
 * streams report.
 */
package dev.ralmevo.nextbox.libbox;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CommandServer {
    private static final String[] LEVELS = {"PANIC", "FATAL", "ERROR", "WARN", "INFO", "DEBUG", "TRACE"};

    /** A "selector" or "urltest" outbound: its members and the one it routes through. */
    private static final class Group {
        final String tag, type;
        final List<String> members = new ArrayList<>();
        String selected;

        Group(JSONObject outbound) {
            tag = outbound.optString("tag");
            type = outbound.optString("type");
            JSONArray a = outbound.optJSONArray("outbounds");
            for (int i = 0; a != null && i < a.length(); i++) members.add(a.optString(i));
            String def = outbound.optString("default");
            selected = members.contains(def) ? def : members.isEmpty() ? "" : members.get(0);
        }
    }

    private final CommandServerHandler handler;
    private final PlatformInterface platform;
    private final InterfaceUpdateListener monitor = (name, index, expensive, constrained) ->
            log(4, "network: updated default interface " + name + ", index " + index);
    private boolean started, closed, loaded, monitoring;
    private long startedAt = System.currentTimeMillis();
    private final Map<String, JSONObject> outbounds = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private int groupsVersion;
    private long uplink, downlink, proxyUplink, proxyDownlink;
    private final List<LogEntry> logs = new ArrayList<>();
    private long dropped;
    private final Map<String, Conn> connections = new LinkedHashMap<>();
    private int connectionsVersion, lastConnectionId;

    /** An open connection, handed on as the event that reports it open (type 0). */
    private static final class Conn implements Connection, ConnectionEvent {
        final String id, destination, outbound, packageName;
        final long createdAt = System.currentTimeMillis();
        volatile long up, down;

        Conn(String id, String destination, String outbound, String packageName) {
            this.id = id;
            this.destination = destination;
            this.outbound = outbound;
            this.packageName = packageName;
        }

        @Override public long getType() { return 0; }
        @Override public String getId() { return id; }
        @Override public Connection getConnection() { return this; }
        @Override public long getUplinkDelta() { return 0; }
        @Override public long getDownlinkDelta() { return 0; }
        @Override public String getNetwork() { return "tcp"; }
        @Override public String displayDestination() { return destination; }
        @Override public String getRule() { return ""; }
        @Override public String getOutbound() { return outbound; }
        @Override public StringIterator chain() { return strings(List.of(outbound)); }
        @Override public long getUplink() { return up; }
        @Override public long getDownlink() { return down; }
        @Override public long getCreatedAt() { return createdAt; }
        @Override public long getClosedAt() { return 0; }
        @Override public ProcessInfo getProcessInfo() {
            return packageName.isEmpty() ? null : () -> strings(List.of(packageName));
        }
    }

    private static StringIterator strings(List<String> list) {
        Iterator<String> it = list.iterator();
        return new StringIterator() {
            @Override public boolean hasNext() { return it.hasNext(); }
            @Override public String next() { return it.next(); }
        };
    }

    CommandServer(CommandServerHandler handler, PlatformInterface platform) {
        this.handler = handler;
        this.platform = platform;
    }

    /** Opens the server to clients; it becomes the one newCommandClient's clients talk to. */
    public synchronized void start() throws Exception {
        if (closed) throw new Exception("command server closed");
        started = true;
        startedAt = System.currentTimeMillis();
        Libbox.current = this;
    }

    /**
     * Loads [config] (JSON) in place of the one loaded before: groups back at their defaults,
     * traffic totals at zero. A "tun" inbound is opened through the platform with the packages of
     * [overrides]; a config that can't be read or a TUN that can't be opened throws.
     */
    public synchronized void startOrReloadService(String config, OverrideOptions overrides) throws Exception {
        if (!started || closed) throw new Exception("command server not started");
        try {
            JSONObject c = new JSONObject(config);
            Map<String, JSONObject> obs = new LinkedHashMap<>();
            Map<String, Group> gs = new LinkedHashMap<>();
            JSONArray a = c.optJSONArray("outbounds");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                obs.put(o.optString("tag"), o);
                String type = o.optString("type");
                if (type.equals("selector") || type.equals("urltest")) gs.put(o.optString("tag"), new Group(o));
            }
            JSONArray in = c.optJSONArray("inbounds");
            for (int i = 0; platform != null && in != null && i < in.length(); i++) {
                JSONObject o = in.getJSONObject(i);
                if (!o.optString("type").equals("tun")) continue;
                JSONObject dns = c.optJSONObject("dns");
                JSONArray servers = dns == null ? null : dns.optJSONArray("servers");
                int fd = platform.openTun(new TunOptions(o, servers != null && servers.length() > 0, overrides));
                log(4, "inbound/tun[" + o.optString("tag") + "]: started at fd " + fd);
            }
            if (platform != null && !monitoring) {
                platform.startDefaultInterfaceMonitor(monitor);
                monitoring = true;
            }
            outbounds.clear();
            outbounds.putAll(obs);
            groups.clear();
            groups.putAll(gs);
            groupsVersion++;
            uplink = 0;
            downlink = 0;
            loaded = true;
            log(4, "engine started: " + obs.size() + " outbounds, " + gs.size() + " groups");
        } catch (Exception e) {
            log(2, "start service: " + e.getMessage());
            throw e;
        }
    }

    /** Unloads the config; the server stays open for a new load. */
    public synchronized void closeService() throws Exception {
        if (monitoring) {
            monitoring = false;
            platform.closeDefaultInterfaceMonitor(monitor);
        }
        if (!loaded) return;
        loaded = false;
        outbounds.clear();
        groups.clear();
        groupsVersion++;
        closeConnection(null);
        log(4, "engine closed");
    }

    /** Unloads the config and closes the server; its clients are disconnected. */
    public void close() throws Exception {
        closeService();
        synchronized (this) {
            closed = true;
            started = false;
            if (Libbox.current == this) Libbox.current = null;
        }
    }

    /** The device went idle; nothing here holds connections to pause. */
    public void pause() { log(5, "device paused"); }

    /** The device woke up. */
    public void wake() { log(5, "device woke"); }

    /** Asks the engine to drop connections made on the old network; there are none here. */
    public void resetNetwork() { log(5, "network reset"); }

    /** Counts traffic as if it had passed through the engine's proxy (for tests: no traffic flows here). */
    public synchronized void addTraffic(long up, long down) {
        addTraffic(null, up, down);
    }

    /**
     * Counts traffic of open connection [id] (of none when null): in the totals, on the connection,
     * and as proxied unless the connection went direct or was blocked.
     */
    public synchronized void addTraffic(String id, long up, long down) {
        uplink += up;
        downlink += down;
        Conn c = id == null ? null : connections.get(id);
        if (c != null) {
            c.up += up;
            c.down += down;
            connectionsVersion++;
        }
        if (c == null || !c.outbound.equals("direct") && !c.outbound.equals("block")) {
            proxyUplink += up;
            proxyDownlink += down;
        }
    }

    /** The traffic that went through the proxy, {up, down}. */
    public synchronized long[] proxyTraffic() { return new long[] {proxyUplink, proxyDownlink}; }

    /**
     * Opens a connection from app [packageName] ("" for none) to [destination] ("host:port")
     * through [outbound], as if the app had connected through the engine (for tests: nothing
     * connects here); its id.
     */
    public synchronized String addConnection(String destination, String outbound, String packageName) {
        String id = String.valueOf(++lastConnectionId);
        connections.put(id, new Conn(id, destination, outbound, packageName));
        connectionsVersion++;
        return id;
    }

    /** Closes connection [id], or every one when [id] is null. */
    synchronized void closeConnection(String id) {
        if (id == null) connections.clear();
        else connections.remove(id);
        connectionsVersion++;
    }

    synchronized int connectionsVersion() { return connectionsVersion; }

    /** The open connections, each as the event that reports it open. */
    synchronized List<ConnectionEvent> connections() { return new ArrayList<>(connections.values()); }

    synchronized boolean isClosed() { return closed; }

    synchronized long[] traffic() { return new long[] {uplink, downlink}; }

    synchronized int groupsVersion() { return groupsVersion; }

    synchronized List<OutboundGroup> groups() {
        List<OutboundGroup> out = new ArrayList<>();
        for (Group g : groups.values()) out.add(new OutboundGroup(g.tag, g.selected));
        return out;
    }

    /** Routes group [groupTag] through its member [outboundTag]. */
    synchronized void select(String groupTag, String outboundTag) throws Exception {
        Group g = groups.get(groupTag);
        if (g == null) throw new Exception("outbound group not found: " + groupTag);
        if (!g.members.contains(outboundTag)) throw new Exception("outbound not found in group " + groupTag + ": " + outboundTag);
        if (outboundTag.equals(g.selected)) return;
        g.selected = outboundTag;
        groupsVersion++;
        log(4, "outbound/" + g.type + "[" + groupTag + "]: selected " + outboundTag);
    }

    /**
     * Times a TCP connect to each member's "server"/"server_port" and logs the result; a
     * "urltest" group then routes through the fastest member that answered.
     */
    void urlTest(String groupTag) throws Exception {
        Group g;
        List<JSONObject> members = new ArrayList<>();
        synchronized (this) {
            g = groups.get(groupTag);
            if (g == null) throw new Exception("outbound group not found: " + groupTag);
            for (String m : g.members) {
                JSONObject o = outbounds.get(m);
                if (o != null && o.has("server") && o.has("server_port")) members.add(o);
            }
        }
        LocalDNSTransport dns = platform == null ? null : platform.localDNSTransport();
        String best = null;
        long bestMs = Long.MAX_VALUE;
        for (JSONObject o : members) {
            String name = "outbound/" + o.optString("type") + "[" + o.optString("tag") + "]: ";
            long t0 = System.nanoTime();
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(resolve(dns, o.getString("server")), o.getInt("server_port")), 5000);
                long ms = (System.nanoTime() - t0) / 1_000_000;
                log(4, name + "url test " + ms + " ms");
                if (ms < bestMs) { bestMs = ms; best = o.optString("tag"); }
            } catch (Exception e) {
                log(2, name + e.getMessage());
            }
        }
        if (g.type.equals("urltest") && best != null) synchronized (this) {
            if (groups.get(groupTag) == g && !best.equals(g.selected)) {
                g.selected = best;
                groupsVersion++;
            }
        }
    }

    /** Resolves [host] through the app's DNS transport when there is one, giving up after 5 s. */
    private static InetAddress resolve(LocalDNSTransport dns, String host) throws Exception {
        if (dns == null || host.matches("[0-9.]+") || host.contains(":")) {
            try {
                return InetAddress.getByName(host);
            } catch (java.net.UnknownHostException e) {
                throw new Exception("lookup " + host + ": no such host");
            }
        }
        ExchangeContext ctx = new ExchangeContext();
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override public void run() { ctx.cancel(); }
        }, 5000);
        try {
            dns.lookup(ctx, "ip", host);
        } finally {
            timer.cancel();
        }
        if (ctx.addresses != null && !ctx.addresses.isEmpty()) return InetAddress.getByName(ctx.addresses.split("\n")[0]);
        String why = ctx.error != 0 ? "rcode " + ctx.error : ctx.errno != 0 ? "errno " + ctx.errno : "no such host";
        throw new Exception("lookup " + host + ": " + why);
    }

    /** The lines written since [seen][0] lines were read; [seen][0] moves to the last one. */
    List<LogEntry> logsSince(long[] seen) {
        synchronized (logs) {
            int from = (int) Math.max(0, seen[0] - dropped);
            seen[0] = dropped + logs.size();
            return new ArrayList<>(logs.subList(Math.min(from, logs.size()), logs.size()));
        }
    }

    /** Writes one line ("INFO[0012] ...", seconds since start), keeping at most logMaxLines. */
    void log(int level, String message) {
        String line = String.format(Locale.ROOT, "%s[%04d] %s", LEVELS[level], (System.currentTimeMillis() - startedAt) / 1000, message);
        SetupOptions o = Libbox.options;
        int max = o == null ? 0 : o.getLogMaxLines();
        synchronized (logs) {
            logs.add(new LogEntry(line, level));
            while (max > 0 && logs.size() > max) {
                logs.remove(0);
                dropped++;
            }
        }
        if (o != null && o.getDebug()) handler.writeDebugMessage(line);
    }
}
