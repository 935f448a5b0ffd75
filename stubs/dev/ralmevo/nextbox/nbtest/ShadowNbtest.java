/*
 * Stand-in for the native Go test package behind Nbtest (a gomobile library the repository does not
 * hold), served as a Robolectric shadow beside ShadowNbcore, whose stored nodes and settings it
 * uses. It reaches only the nodes' own host and port, and the URLs that are passed in, stored in
 * the settings or set as system properties (nextbox.speedUrl, nextbox.unlockUrl). An http or socks
 * node carries the test request through itself; for any other protocol the stand-in can only time a
 * TCP connect to the node. The results are stored on the nodes and reported through the handlers,
 * and cancel() stops a run between nodes. The proxy byte counters follow the engine stand-in.
 */
package dev.ralmevo.nextbox.nbtest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import dev.ralmevo.nextbox.libbox.CommandServer;
import dev.ralmevo.nextbox.nbcore.ShadowNbcore;
import dev.ralmevo.nextbox.nbcore.SpeedHandler;
import dev.ralmevo.nextbox.nbcore.UnlockHandler;

@Implements(Nbtest.class)
public class ShadowNbtest {
    /** The running engine's server, as BoxRunner hands it over. */
    static CommandServer tracked;

    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static void cancel() {
        ShadowNbcore.cancelled = true;
    }

    @Implementation
    protected static void trackProxy(CommandServer server) {
        tracked = server;
    }

    /** Bytes the running engine carried through the proxy (all but direct and blocked connections). */
    @Implementation
    protected static long proxyUplink() {
        return tracked == null ? 0 : tracked.proxyTraffic()[0];
    }

    @Implementation
    protected static long proxyDownlink() {
        return tracked == null ? 0 : tracked.proxyTraffic()[1];
    }

    /**
     * For each id in [config] (an id list), the time to fetch [url] through an http or socks node,
     * or to TCP-connect to any other node, in ms (-1 on failure); [count] nodes at a time.
     */
    @Implementation
    protected static void urlTest(String config, String url, int timeout, int count, LatencyHandler handler) {
        Map<Long, JSONObject> nodes = ShadowNbcore.nodes(config);
        ShadowNbcore.each(nodes.keySet(), Math.max(1, count), id -> {
            handler.onStart(id);
            JSONObject p = nodes.get(id);
            int[] ms = {-1};
            String err;
            Proxy proxy = proxy(p);
            if (proxy == null) {
                err = ShadowNbcore.connect(p, ms, timeout);
            } else {
                long t0 = System.nanoTime();
                try {
                    HttpURLConnection c = open(url, proxy, timeout);
                    c.getResponseCode();
                    c.disconnect();
                    ms[0] = (int) Math.max(1, (System.nanoTime() - t0) / 1_000_000);
                    err = "";
                } catch (IOException e) {
                    err = String.valueOf(e.getMessage());
                }
            }
            ShadowNbcore.latency(id, ms[0], err, "url");
            handler.onResult(id, ms[0], err);
        });
    }

    /**
     * Downloads the speed test address (ShadowNbcore.speedUrl) through each http or socks node in
     * [config] for at most the seconds and megabytes speedLimits gives, with a tick every half
     * second; other protocols need the engine and get an error.
     */
    @Implementation
    protected static void speedTest(String config, SpeedHandler handler) {
        Map<Long, JSONObject> nodes = ShadowNbcore.nodes(config);
        String url = ShadowNbcore.speedUrl();
        int seconds = ShadowNbcore.speedLimit("speedTestSeconds");
        long cap = ShadowNbcore.speedLimit("speedTestMb") * 1_048_576L;
        ShadowNbcore.each(nodes.keySet(), 1, id -> {
            handler.onStart(id);
            Proxy proxy = proxy(nodes.get(id));
            long bytes = 0, t0 = System.currentTimeMillis(), tick = t0;
            String err = "";
            if (url.isEmpty()) err = "没有设置测速地址";
            else if (proxy == null) err = "这类节点要在内核里测速";
            else {
                try {
                    HttpURLConnection c = open(url, proxy, ShadowNbcore.intSetting("testTimeout"));
                    try (InputStream in = c.getInputStream()) {
                        byte[] b = new byte[65536];
                        for (int n; (n = in.read(b)) > 0; ) {
                            bytes += n;
                            long now = System.currentTimeMillis();
                            if (now - tick >= 500) {
                                handler.onTick(id, bytes);
                                tick = now;
                            }
                            if (now - t0 >= seconds * 1000L || bytes >= cap || ShadowNbcore.cancelled) break;
                        }
                    }
                    c.disconnect();
                } catch (IOException e) {
                    err = String.valueOf(e.getMessage());
                }
            }
            long speed = err.isEmpty() ? bytes * 1000 / Math.max(1, System.currentTimeMillis() - t0) : 0;
            ShadowNbcore.result(id, "speed", speed, "speedError", err,
                "speedAt", System.currentTimeMillis() / 1000);
            handler.onResult(id, speed, err);
        });
    }

    /**
     * Checks each of ShadowNbcore.UNLOCK_SERVICES through each node in [config], as the URL test
     * goes through it, and stores the [UnlockResult] list. A node that can't be reached gets its
     * connect error on every service; other protocols than http and socks need the engine.
     */
    @Implementation
    protected static void unlockCheck(String config, UnlockHandler handler) {
        Map<Long, JSONObject> nodes = ShadowNbcore.nodes(config);
        int timeout = ShadowNbcore.intSetting("testTimeout");
        ShadowNbcore.each(nodes.keySet(), 4, id -> {
            handler.onStart(id);
            int[] ms = {-1};
            String err = ShadowNbcore.connect(nodes.get(id), ms, timeout);
            Proxy proxy = proxy(nodes.get(id));
            JSONArray results = new JSONArray();
            for (String[] service : ShadowNbcore.UNLOCK_SERVICES) {
                results.put(!err.isEmpty() ? ShadowNbcore.obj("service", service[0], "note", err)
                    : proxy == null ? ShadowNbcore.obj("service", service[0], "note", "这类节点要在内核里检测")
                    : unlock(service[0], proxy, timeout));
            }
            ShadowNbcore.result(id, "unlock", results, "unlockAt", System.currentTimeMillis() / 1000);
            handler.onResult(id, results.toString(), err);
        });
    }

    /**
     * UnlockResult of one service from its answer at -Dnextbox.unlockUrl + [service]: 200 is
     * "yes" (in the region a "loc=XX" line names), 403 and 451 "no", 404 "partial" with only the
     * originals; any other answer or a failure leaves the status empty, with the reason as note.
     */
    static JSONObject unlock(String service, Proxy proxy, int timeout) {
        try {
            HttpURLConnection c = open(System.getProperty("nextbox.unlockUrl", "") + service, proxy, timeout);
            int code = c.getResponseCode();
            String body = "";
            if (code == 200) try (InputStream in = c.getInputStream()) {
                body = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
            c.disconnect();
            Matcher loc = Pattern.compile("(?m)^loc=([A-Z]{2})$").matcher(body);
            return ShadowNbcore.obj("service", service, "status", code == 200 ? "yes" : code == 403 || code == 451 ? "no" : code == 404 ? "partial" : "",
                "region", loc.find() ? loc.group(1) : "", "note", code == 404 ? "originals" : "HTTP " + code);
        } catch (IOException e) {
            return ShadowNbcore.obj("service", service, "note", String.valueOf(e.getMessage()));
        }
    }

    /** The node as a java.net proxy when it speaks http or socks without TLS, else null. */
    static Proxy proxy(JSONObject p) {
        JSONObject o = p.optJSONObject("outbound");
        String type = p.optString("type");
        if (o == null || o.has("tls") || o.has("username") || !(type.equals("http") || type.equals("socks"))) return null;
        return new Proxy(type.equals("http") ? Proxy.Type.HTTP : Proxy.Type.SOCKS,
            new InetSocketAddress(o.optString("server"), o.optInt("server_port")));
    }

    static HttpURLConnection open(String url, Proxy proxy, int timeout) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        return c;
    }
}
