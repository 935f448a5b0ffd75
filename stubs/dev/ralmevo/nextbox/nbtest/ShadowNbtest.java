/*
 * Stand-in for the native Go test package behind Nbtest (a gomobile library the repository does not
 * hold), served as a Robolectric shadow beside ShadowNbcore, whose stored nodes and settings it
 * uses. It reaches only the nodes' own host and port, and the URLs that are passed in or stored in
 * the settings. An http or socks node carries the test request through itself; for any other
 * protocol the stand-in can only time a TCP connect to the node. The results are stored on the
 * nodes and reported through the handlers, and cancel() stops a run between nodes.
 */
package dev.ralmevo.nextbox.nbtest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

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

    /** Bytes the engine sent through the proxy. The stand-in engine carries no traffic, so nothing is counted. */
    @Implementation
    protected static long proxyUplink() {
        return 0;
    }

    @Implementation
    protected static long proxyDownlink() {
        return 0;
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
     * Downloads the settings' speedTestUrl through each http or socks node in [config] for
     * speedTestSeconds (10 when unset) or up to speedTestMb, with a tick every half second; other
     * protocols need the engine and get an error.
     */
    @Implementation
    protected static void speedTest(String config, SpeedHandler handler) {
        Map<Long, JSONObject> nodes = ShadowNbcore.nodes(config);
        String url = ShadowNbcore.strSetting("speedTestUrl");
        int seconds = ShadowNbcore.intSetting("speedTestSeconds") > 0 ? ShadowNbcore.intSetting("speedTestSeconds") : 10;
        long cap = ShadowNbcore.intSetting("speedTestMb") * 1_000_000L;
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
                            if (now - t0 >= seconds * 1000L || (cap > 0 && bytes >= cap) || ShadowNbcore.cancelled) break;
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
     * Streaming-service checks need the engine to reach those services through the node, which the
     * stand-in can't: a node that answers gets an empty [UnlockResult] list, one that doesn't gets
     * its connect error.
     */
    @Implementation
    protected static void unlockCheck(String config, UnlockHandler handler) {
        Map<Long, JSONObject> nodes = ShadowNbcore.nodes(config);
        ShadowNbcore.each(nodes.keySet(), 4, id -> {
            handler.onStart(id);
            int[] ms = {-1};
            String err = ShadowNbcore.connect(nodes.get(id), ms, ShadowNbcore.intSetting("testTimeout"));
            if (err.isEmpty()) ShadowNbcore.result(id, "unlock", new org.json.JSONArray(), "unlockAt", System.currentTimeMillis() / 1000);
            handler.onResult(id, err.isEmpty() ? "[]" : "", err);
        });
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
