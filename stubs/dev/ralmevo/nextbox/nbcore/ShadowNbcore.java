/*
 * Stand-in for the native Go core behind Nbcore (a gomobile library the repository does not hold).
 * It is a Robolectric shadow that serves Nbcore's native methods as a plain core. Groups, profiles,
 * policies, settings (with the rules and scenes), rule sets and usage are kept in memory and as
 * JSON files under the folder given to open(). Each member the app calls answers in the JSON shape
 * its caller decodes with nbJson, and every answer comes from what was stored or passed in. Failures
 * are thrown, since callers wrap these calls in runCatching. Only the members the app calls are
 * here. Network use is limited to the addresses that the arguments or the stored settings give:
 * subscription and rule-set URLs, and the nodes' own host and port.
 */
package dev.ralmevo.nextbox.nbcore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import dev.ralmevo.nextbox.data.BackupCrypto;

@Implements(Nbcore.class)
public class ShadowNbcore {
    /** The store, loaded by open(): state.json holds the ids, the others are lists or objects. */
    static File dir;
    static JSONObject meta = new JSONObject();
    static JSONArray groups = new JSONArray();
    static JSONArray profiles = new JSONArray();
    static JSONArray policies = new JSONArray();
    static JSONObject settings = new JSONObject();
    static JSONObject usage = new JSONObject();
    static Map<String, String> words = new HashMap<>();
    static String language = "zh-CN";
    static TimeZone zone = TimeZone.getDefault();
    static GroupTester tester;
    static SocketProtector protector;
    static volatile boolean cancelled;

    /** Settings keys this core reads, with the defaults that Settings.kt gives them. */
    static final JSONObject DEFAULTS = obj("{\"mixedPort\":2080,\"allowLan\":false,\"tunEnabled\":true,"
        + "\"routeMode\":\"rule\",\"blockAds\":false,\"adBlockSource\":\"\",\"rules\":[],\"scenes\":[],"
        + "\"finalTarget\":\"\",\"remoteDns\":\"\",\"directDns\":\"\",\"enableIpv6\":false,\"testTimeout\":5000,"
        + "\"testConcurrency\":16,\"speedTestUrl\":\"\",\"speedTestSeconds\":0,\"speedTestMb\":0,\"dnsOverrides\":[]}");

    /** Regions the core recognises in node names: code, then the words that name it (first = display). */
    static final String[][] REGIONS = {
        {"HK", "香港", "Hong Kong", "HK"}, {"TW", "台湾", "Taiwan", "TW"}, {"JP", "日本", "Japan", "Tokyo", "东京", "JP"},
        {"SG", "新加坡", "Singapore", "SG"}, {"US", "美国", "United States", "USA", "Los Angeles", "US"},
        {"KR", "韩国", "Korea", "Seoul", "KR"}, {"GB", "英国", "United Kingdom", "London", "UK"},
        {"DE", "德国", "Germany", "Frankfurt", "DE"}, {"FR", "法国", "France", "Paris", "FR"},
        {"NL", "荷兰", "Netherlands", "Amsterdam", "NL"}, {"CA", "加拿大", "Canada", "CA"},
        {"AU", "澳大利亚", "Australia", "Sydney", "AU"}, {"RU", "俄罗斯", "Russia", "Moscow", "RU"},
        {"IN", "印度", "India", "IN"}, {"TR", "土耳其", "Turkey", "TR"},
    };

    /** Link scheme → protocol id as protocolName() in data/Models.kt knows it. */
    static final Map<String, String> SCHEMES = new LinkedHashMap<>();
    static {
        String[] s = {"ss", "shadowsocks", "vmess", "vmess", "vless", "vless", "trojan", "trojan", "hysteria2", "hysteria2",
            "hy2", "hysteria2", "tuic", "tuic", "anytls", "anytls", "socks", "socks", "socks5", "socks", "http", "http",
            "https", "http"};
        for (int i = 0; i < s.length; i += 2) SCHEMES.put(s[i], s[i + 1]);
    }

    @Implementation
    protected static void _init() {
    }

    // ---- store ----

    /** Opens (or creates) the store under [dataDir]; a fresh store gets the default group. */
    @Implementation
    protected static synchronized void open(String dataDir) {
        dir = new File(dataDir);
        dir.mkdirs();
        meta = obj(read("state.json", "{}"));
        groups = arr(read("groups.json", "[]"));
        profiles = arr(read("profiles.json", "[]"));
        policies = arr(read("policies.json", "[]"));
        settings = obj(read("settings.json", "{}"));
        usage = obj(read("usage.json", "{}"));
        tester = null;
        if (groups.length() == 0) {
            long id = newId();
            groups.put(obj("id", id, "name", "默认分组", "default", true));
            put(meta, "currentGroupId", id);
            save();
        }
        setLanguage(language);
    }

    static String read(String name, String fallback) {
        try {
            File f = new File(dir, name);
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : fallback;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(String name, Object json) {
        try {
            File f = new File(dir, name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes everything but usage, which flush() writes. */
    static void save() {
        if (dir == null) throw new IllegalStateException("core not opened");
        write("state.json", meta);
        write("groups.json", groups);
        write("profiles.json", profiles);
        write("policies.json", policies);
        write("settings.json", settings);
    }

    static long newId() {
        long id = meta.optLong("nextId", 1);
        put(meta, "nextId", id + 1);
        return id;
    }

    // ---- state, groups, profiles ----

    /** AppState {groups, currentGroupId, selectedId, selectedPolicy, settings}. */
    @Implementation
    protected static synchronized String state() {
        return obj("groups", groups, "currentGroupId", meta.optLong("currentGroupId"), "selectedId",
            meta.optLong("selectedId"), "selectedPolicy", meta.optLong("selectedPolicy"), "settings", settings).toString();
    }

    /** [Profile] of one group, or of all groups for 0, in stored order; chains carry their hops. */
    @Implementation
    protected static synchronized String profiles(long groupId) {
        JSONArray out = new JSONArray();
        for (JSONObject p : list(profiles)) if (groupId == 0 || p.optLong("groupId") == groupId) out.put(view(p));
        return out.toString();
    }

    @Implementation
    protected static synchronized String profile(long profileId) {
        return view(need(profiles, profileId, "节点")).toString();
    }

    /** A chain's stored hop ids as ChainHop {id, name, type, groupId, missing}. */
    static JSONObject view(JSONObject p) {
        if (!"chain".equals(p.optString("type"))) return p;
        JSONObject v = copy(p);
        JSONArray members = new JSONArray();
        for (long id : longs(p.optJSONArray("chain"))) {
            JSONObject h = find(profiles, id);
            members.put(h == null ? obj("id", id, "missing", true)
                : obj("id", id, "name", h.optString("name"), "type", h.optString("type"), "groupId", h.optLong("groupId")));
        }
        return put(v, "members", members);
    }

    /** The selected policy's name, else the selected node's, else "". */
    @Implementation
    protected static synchronized String selectedNodeName() {
        JSONObject pol = find(policies, meta.optLong("selectedPolicy"));
        if (pol != null) return pol.optString("name");
        JSONObject p = find(profiles, meta.optLong("selectedId"));
        return p == null ? "" : p.optString("name");
    }

    @Implementation
    protected static synchronized void setSelected(long profileId) {
        need(profiles, profileId, "节点");
        put(meta, "selectedId", profileId);
        put(meta, "selectedPolicy", 0L);
        save();
    }

    @Implementation
    protected static synchronized void setSelectedPolicy(long policyId) {
        if (policyId != 0) need(policies, policyId, "分组代理");
        put(meta, "selectedPolicy", policyId);
        save();
    }

    @Implementation
    protected static synchronized void setCurrentGroup(long groupId) {
        need(groups, groupId, "分组");
        put(meta, "currentGroupId", groupId);
        save();
    }

    @Implementation
    protected static synchronized void setRouteMode(String mode) {
        if (!mode.equals("rule") && !mode.equals("global") && !mode.equals("direct")) {
            throw new IllegalArgumentException("unknown route mode: " + mode);
        }
        put(settings, "routeMode", mode);
        save();
    }

    /** Merges the keys of a Settings JSON object into the stored settings. */
    @Implementation
    protected static synchronized void saveSettings(String json) {
        JSONObject patch = obj(json);
        for (Iterator<String> it = patch.keys(); it.hasNext(); ) {
            String k = it.next();
            put(settings, k, patch.opt(k));
        }
        save();
    }

    /** Stores the route rules ([Rule] JSON) and, when given, the scenes ([Scene] JSON). */
    @Implementation
    protected static synchronized void saveRules(String rules, String scenes) {
        put(settings, "rules", arr(rules));
        if (!scenes.isEmpty()) put(settings, "scenes", arr(scenes));
        save();
    }

    /** Moves the old "everything direct" app scope into the route mode. */
    @Implementation
    protected static synchronized void migrateRoute(boolean enabled) {
        if (enabled) setRouteMode("direct");
    }

    @Implementation
    protected static synchronized void setTimeZone(String zoneId, int offsetSeconds) {
        TimeZone z = TimeZone.getTimeZone(zoneId);
        if (z.getID().equals("GMT") && !zoneId.equals("GMT")) z.setRawOffset(offsetSeconds * 1000);
        zone = z;
    }

    @Implementation
    protected static synchronized long addGroup(String name) {
        if (name.trim().isEmpty()) throw new IllegalArgumentException("分组名称不能为空");
        long id = newId();
        groups.put(obj("id", id, "name", name.trim()));
        save();
        return id;
    }

    @Implementation
    protected static synchronized void editGroup(long groupId, String name, String url, String userAgent) {
        JSONObject g = need(groups, groupId, "分组");
        if (!name.trim().isEmpty()) put(g, "name", name.trim());
        put(g, "url", url.trim());
        put(g, "userAgent", userAgent);
        save();
    }

    /** Deletes a group with its nodes; the default group stays. */
    @Implementation
    protected static synchronized void deleteGroup(long groupId) {
        JSONObject g = need(groups, groupId, "分组");
        if (g.optBoolean("default")) throw new IllegalStateException("默认分组不能删除");
        List<Long> ids = new ArrayList<>();
        for (JSONObject p : list(profiles)) if (p.optLong("groupId") == groupId) ids.add(p.optLong("id"));
        removeProfiles(ids);
        groups = without(groups, Collections.singleton(groupId));
        if (meta.optLong("currentGroupId") == groupId) put(meta, "currentGroupId", list(groups).get(0).optLong("id"));
        save();
    }

    @Implementation
    protected static synchronized void deleteProfiles(String ids) {
        removeProfiles(longs(ids));
        save();
    }

    static void removeProfiles(List<Long> ids) {
        profiles = without(profiles, new HashSet<>(ids));
        if (ids.contains(meta.optLong("selectedId"))) put(meta, "selectedId", 0L);
    }

    @Implementation
    protected static synchronized void reorderGroups(String ids) {
        groups = reorder(groups, longs(ids), g -> true);
        save();
    }

    @Implementation
    protected static synchronized void reorderProfiles(long groupId, String ids) {
        profiles = reorder(profiles, longs(ids), p -> p.optLong("groupId") == groupId);
        save();
    }

    interface Test {
        boolean on(JSONObject o);
    }

    /** Puts the entries that pass [inGroup] in the order of [ids] (unlisted ones after), in their slots. */
    static JSONArray reorder(JSONArray a, List<Long> ids, Test inGroup) {
        List<JSONObject> all = list(a), mine = new ArrayList<>();
        for (JSONObject o : all) if (inGroup.on(o)) mine.add(o);
        List<JSONObject> sorted = new ArrayList<>(mine);
        sorted.sort(Comparator.comparingInt(o -> {
            int i = ids.indexOf(o.optLong("id"));
            return i < 0 ? Integer.MAX_VALUE : i;
        }));
        return place(all, mine, sorted);
    }

    static JSONArray place(List<JSONObject> all, List<JSONObject> mine, List<JSONObject> sorted) {
        JSONArray out = new JSONArray();
        int k = 0;
        for (JSONObject o : all) out.put(mine.contains(o) ? sorted.get(k++) : o);
        return out;
    }

    /** Keeps the sort preference on the group and sorts its nodes by name or latency ("" keeps the order). */
    @Implementation
    protected static synchronized void sortGroup(long groupId, String field, String order) {
        JSONObject g = need(groups, groupId, "分组");
        put(g, "sortBy", field);
        put(g, "sortDir", order);
        if (!field.isEmpty() && !order.isEmpty()) {
            List<JSONObject> all = list(profiles), mine = new ArrayList<>();
            for (JSONObject p : all) if (p.optLong("groupId") == groupId) mine.add(p);
            List<JSONObject> sorted = new ArrayList<>(mine);
            Comparator<JSONObject> c = field.equals("latency")
                ? Comparator.comparingInt(p -> p.optInt("latency") > 0 ? p.optInt("latency") : Integer.MAX_VALUE)
                : field.equals("speed") ? Comparator.comparingLong(p -> -p.optLong("speed"))
                : Comparator.comparing(p -> p.optString("name").toLowerCase(Locale.ROOT));
            sorted.sort(order.equals("desc") ? c.reversed() : c);
            profiles = place(all, mine, sorted);
        }
        save();
    }

    /** Saves a Profile (id 0 = new, in its group or the current one) and returns it as stored. */
    @Implementation
    protected static synchronized String saveProfile(String json) {
        JSONObject p = obj(json);
        if (p.optLong("groupId") == 0) put(p, "groupId", meta.optLong("currentGroupId"));
        need(groups, p.optLong("groupId"), "分组");
        put(p, "region", region(p.optString("name")));
        store(p);
        save();
        return view(p).toString();
    }

    /** Saves a chain from ChainInput {id, groupId, name, chain:[id]} and returns its Profile. */
    @Implementation
    protected static synchronized String saveChain(String json) {
        JSONObject in = obj(json);
        List<Long> hops = longs(in.optJSONArray("chain"));
        if (hops.size() < 2) throw new IllegalArgumentException("代理链至少需要两个节点");
        for (long id : hops) need(profiles, id, "节点");
        JSONObject p = in.optLong("id") == 0 ? new JSONObject() : need(profiles, in.optLong("id"), "代理链");
        put(p, "id", in.optLong("id"));
        put(p, "groupId", in.optLong("groupId") == 0 ? meta.optLong("currentGroupId") : in.optLong("groupId"));
        put(p, "name", in.optString("name"));
        put(p, "type", "chain");
        put(p, "chain", new JSONArray(hops));
        store(p);
        save();
        return view(p).toString();
    }

    /** Replaces the entry with the same id, or appends it under a new id. */
    static void store(JSONObject p) {
        if (p.optLong("id") == 0 || find(profiles, p.optLong("id")) == null) {
            if (p.optLong("id") == 0) put(p, "id", newId());
            profiles.put(p);
            return;
        }
        for (int i = 0; i < profiles.length(); i++) {
            if (profiles.optJSONObject(i).optLong("id") == p.optLong("id")) put(profiles, i, p);
        }
    }

    /** Clears latency and/or speed results of the given nodes; returns how many changed. */
    @Implementation
    protected static synchronized int clearResults(String ids, boolean latency, boolean speed) {
        int n = 0;
        for (long id : longs(ids)) {
            JSONObject p = find(profiles, id);
            if (p == null) continue;
            if (latency) for (String k : new String[]{"latency", "latencyError", "testedAt", "latencyKind"}) p.remove(k);
            if (speed) for (String k : new String[]{"speed", "speedError", "speedAt"}) p.remove(k);
            n++;
        }
        save();
        return n;
    }

    /** Records one latency result (ms > 0 = reachable) on a node. */
    public static synchronized void latency(long id, int ms, String error, String kind) {
        JSONObject p = find(profiles, id);
        if (p == null) return;
        put(p, "latency", ms);
        put(p, "latencyError", error);
        put(p, "latencyKind", kind);
        put(p, "testedAt", System.currentTimeMillis() / 1000);
        save();
    }

    /** Stores a result field set on a node (speed or unlock results). */
    public static synchronized void result(long id, Object... kv) {
        JSONObject p = find(profiles, id);
        if (p == null) return;
        for (int i = 0; i < kv.length; i += 2) put(p, (String) kv[i], kv[i + 1]);
        save();
    }

    /** Duplicates: nodes with the same type, host and port; the selected one (or the first) is kept. */
    @Implementation
    protected static synchronized String findDuplicates() {
        JSONArray out = new JSONArray();
        for (List<JSONObject> set : duplicates()) {
            long sel = meta.optLong("selectedId");
            JSONObject keep = set.get(0);
            for (JSONObject p : set) if (p.optLong("id") == sel) keep = p;
            JSONArray drop = new JSONArray();
            for (JSONObject p : set) if (p != keep) drop.put(p);
            out.put(obj("keep", keep, "drop", drop, "running", keep.optLong("id") == sel));
        }
        return out.toString();
    }

    @Implementation
    protected static synchronized long deleteDuplicates() {
        List<Long> drop = new ArrayList<>();
        JSONArray sets = arr(findDuplicates());
        for (JSONObject s : list(sets)) for (JSONObject p : list(s.optJSONArray("drop"))) drop.add(p.optLong("id"));
        removeProfiles(drop);
        save();
        return drop.size();
    }

    static List<List<JSONObject>> duplicates() {
        Map<String, List<JSONObject>> by = new LinkedHashMap<>();
        for (JSONObject p : list(profiles)) {
            JSONObject o = p.optJSONObject("outbound");
            if (o == null || o.optString("server").isEmpty()) continue;
            String key = p.optString("type") + "|" + o.optString("server").toLowerCase(Locale.ROOT) + "|" + o.optInt("server_port");
            by.computeIfAbsent(key, k -> new ArrayList<>()).add(p);
        }
        List<List<JSONObject>> out = new ArrayList<>();
        for (List<JSONObject> l : by.values()) if (l.size() > 1) out.add(l);
        return out;
    }

    // ---- share links ----

    /** Imports the share links in [text] (one per line) into [groupId]; throws when there is none. */
    @Implementation
    protected static synchronized String importText(String text, long groupId) {
        need(groups, groupId, "分组");
        List<JSONObject> nodes = parseLinks(text);
        if (nodes.isEmpty()) throw new IllegalArgumentException("没有找到可导入的节点链接");
        for (JSONObject p : nodes) {
            put(p, "groupId", groupId);
            store(p);
        }
        save();
        return "导入了 " + nodes.size() + " 个节点";
    }

    static List<JSONObject> parseLinks(String text) {
        List<JSONObject> out = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            line = line.trim();
            int s = line.indexOf("://");
            if (s <= 0 || !SCHEMES.containsKey(line.substring(0, s).toLowerCase(Locale.ROOT))) continue;
            try {
                out.add(parseLink(line.substring(0, s).toLowerCase(Locale.ROOT), line.substring(s + 3)));
            } catch (RuntimeException ignored) {
                // A malformed line is skipped; the others still import.
            }
        }
        return out;
    }

    /** One link after "scheme://" as a Profile {name, type, outbound, region}. */
    static JSONObject parseLink(String scheme, String rest) {
        String type = SCHEMES.get(scheme);
        String name = "";
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            name = decode(rest.substring(hash + 1));
            rest = rest.substring(0, hash);
        }
        JSONObject o;
        if (type.equals("vmess")) {
            JSONObject v = obj(unbase64(rest));
            if (name.isEmpty()) name = v.optString("ps");
            o = obj("type", "vmess", "server", v.optString("add"), "server_port", Integer.parseInt(v.optString("port")),
                "uuid", v.optString("id"), "alter_id", v.optInt("aid"), "security", v.optString("scy", "auto"));
            Map<String, String> q = new HashMap<>();
            q.put("security", v.optString("tls"));
            q.put("sni", v.optString("sni"));
            q.put("type", v.optString("net"));
            q.put("host", v.optString("host"));
            q.put("path", v.optString("path"));
            extras(o, q, false);
        } else {
            Map<String, String> q = new LinkedHashMap<>();
            int qm = rest.indexOf('?');
            if (qm >= 0) {
                for (String kv : rest.substring(qm + 1).split("&")) {
                    int e = kv.indexOf('=');
                    if (e > 0) q.put(kv.substring(0, e), decode(kv.substring(e + 1)));
                }
                rest = rest.substring(0, qm);
            }
            if (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
            int at = rest.lastIndexOf('@');
            String user = at >= 0 ? rest.substring(0, at) : "";
            String hostPort = at >= 0 ? rest.substring(at + 1) : rest;
            if (type.equals("shadowsocks") && at < 0) {
                // Legacy form: the whole method:password@host:port is base64.
                String all = unbase64(rest);
                at = all.lastIndexOf('@');
                user = all.substring(0, at);
                hostPort = all.substring(at + 1);
            } else if (type.equals("shadowsocks") && !decode(user).contains(":")) {
                user = unbase64(user);
            }
            user = decode(user);
            int colon = hostPort.lastIndexOf(':');
            String host = hostPort.substring(0, colon).replace("[", "").replace("]", "");
            int port = Integer.parseInt(hostPort.substring(colon + 1));
            o = obj("type", type, "server", host, "server_port", port);
            int uc = user.indexOf(':');
            String u1 = uc >= 0 ? user.substring(0, uc) : user, u2 = uc >= 0 ? user.substring(uc + 1) : "";
            switch (type) {
                case "shadowsocks": put(o, "method", u1); put(o, "password", u2); break;
                case "vless": put(o, "uuid", user); if (q.containsKey("flow")) put(o, "flow", q.get("flow")); break;
                case "tuic": put(o, "uuid", u1); put(o, "password", u2);
                    if (q.containsKey("congestion_control")) put(o, "congestion_control", q.get("congestion_control")); break;
                case "socks": case "http":
                    if (!u1.isEmpty()) { put(o, "username", u1); put(o, "password", u2); }
                    break;
                default: put(o, "password", user); // trojan, hysteria2, anytls
            }
            if (type.equals("hysteria2") && q.containsKey("obfs")) {
                put(o, "obfs", obj("type", q.get("obfs"), "password", q.getOrDefault("obfs-password", "")));
            }
            boolean tlsByDefault = type.equals("trojan") || type.equals("hysteria2") || type.equals("tuic")
                || type.equals("anytls") || scheme.equals("https");
            extras(o, q, tlsByDefault);
        }
        if (name.isEmpty()) name = o.optString("server") + ":" + o.optInt("server_port");
        return obj("name", name, "type", type, "outbound", o, "region", region(name));
    }

    /** The link's tls/reality/transport query parameters as engine outbound fields. */
    static void extras(JSONObject o, Map<String, String> q, boolean tlsByDefault) {
        String sec = q.getOrDefault("security", "");
        if (sec.equals("tls") || sec.equals("reality") || (tlsByDefault && !sec.equals("none"))) {
            JSONObject tls = obj("enabled", true);
            String sni = q.getOrDefault("sni", q.getOrDefault("peer", ""));
            if (!sni.isEmpty()) put(tls, "server_name", sni);
            if ("1".equals(q.get("insecure")) || "1".equals(q.get("allowInsecure"))) put(tls, "insecure", true);
            if (q.containsKey("alpn")) put(tls, "alpn", new JSONArray(java.util.Arrays.asList(q.get("alpn").split(","))));
            if (q.containsKey("fp")) put(tls, "utls", obj("enabled", true, "fingerprint", q.get("fp")));
            if (sec.equals("reality")) {
                put(tls, "reality", obj("enabled", true, "public_key", q.getOrDefault("pbk", ""), "short_id", q.getOrDefault("sid", "")));
            }
            put(o, "tls", tls);
        }
        String net = q.getOrDefault("type", "");
        if (net.equals("ws")) {
            JSONObject t = obj("type", "ws", "path", q.getOrDefault("path", "/"));
            if (!q.getOrDefault("host", "").isEmpty()) put(t, "headers", obj("Host", q.get("host")));
            put(o, "transport", t);
        } else if (net.equals("grpc")) {
            put(o, "transport", obj("type", "grpc", "service_name", q.getOrDefault("serviceName", "")));
        }
    }

    /** Share links of the given nodes, one a line (chains have none). */
    @Implementation
    protected static synchronized String exportLinks(String ids) {
        StringBuilder sb = new StringBuilder();
        for (long id : longs(ids)) {
            JSONObject p = find(profiles, id);
            if (p == null || "chain".equals(p.optString("type"))) continue;
            if (sb.length() > 0) sb.append('\n');
            sb.append(link(p));
        }
        return sb.toString();
    }

    static String link(JSONObject p) {
        JSONObject o = p.optJSONObject("outbound");
        String type = p.optString("type"), host = o.optString("server");
        JSONObject tls = o.optJSONObject("tls"), tr = o.optJSONObject("transport");
        if (type.equals("vmess")) {
            JSONObject v = obj("v", "2", "ps", p.optString("name"), "add", host, "port", String.valueOf(o.optInt("server_port")),
                "id", o.optString("uuid"), "aid", o.optInt("alter_id"), "scy", o.optString("security", "auto"),
                "net", tr == null ? "tcp" : tr.optString("type"), "tls", tls == null ? "" : "tls");
            if (tls != null) put(v, "sni", tls.optString("server_name"));
            if (tr != null) put(v, "path", tr.optString("path"));
            return "vmess://" + Base64.getEncoder().encodeToString(v.toString().getBytes(StandardCharsets.UTF_8));
        }
        String user;
        switch (type) {
            case "shadowsocks":
                user = Base64.getUrlEncoder().withoutPadding().encodeToString(
                    (o.optString("method") + ":" + o.optString("password")).getBytes(StandardCharsets.UTF_8));
                break;
            case "vless": user = encode(o.optString("uuid")); break;
            case "tuic": user = encode(o.optString("uuid")) + ":" + encode(o.optString("password")); break;
            case "socks": case "http":
                user = o.optString("username").isEmpty() ? "" : encode(o.optString("username")) + ":" + encode(o.optString("password"));
                break;
            default: user = encode(o.optString("password"));
        }
        List<String> q = new ArrayList<>();
        if (o.has("flow")) q.add("flow=" + encode(o.optString("flow")));
        if (tls != null) {
            JSONObject r = tls.optJSONObject("reality");
            q.add("security=" + (r != null ? "reality" : "tls"));
            if (!tls.optString("server_name").isEmpty()) q.add("sni=" + encode(tls.optString("server_name")));
            if (tls.optBoolean("insecure")) q.add("insecure=1");
            if (r != null) q.add("pbk=" + encode(r.optString("public_key")) + "&sid=" + encode(r.optString("short_id")));
        } else if (type.equals("trojan") || type.equals("hysteria2") || type.equals("tuic") || type.equals("anytls")) {
            q.add("security=none");
        }
        if (tr != null) {
            q.add("type=" + tr.optString("type"));
            if (tr.has("path")) q.add("path=" + encode(tr.optString("path")));
            if (tr.has("service_name")) q.add("serviceName=" + encode(tr.optString("service_name")));
        }
        String scheme = type.equals("shadowsocks") ? "ss" : type;
        return scheme + "://" + (user.isEmpty() ? "" : user + "@") + (host.contains(":") ? "[" + host + "]" : host) + ":"
            + o.optInt("server_port") + (q.isEmpty() ? "" : "?" + String.join("&", q)) + "#" + encode(p.optString("name"));
    }

    /** Classified {kind: "links"|"url"|"none", url, name, count, likelyProxy} for pasted text. */
    @Implementation
    protected static String classify(String text) {
        int links = parseLinks(text).size();
        if (links > 0) return obj("kind", "links", "count", links, "likelyProxy", true).toString();
        String t = text.trim();
        if (t.matches("(?i)https?://\\S+")) {
            String host = URI(t).getHost();
            String lower = t.toLowerCase(Locale.ROOT);
            boolean sub = lower.contains("sub") || lower.contains("token=") || lower.contains("clash");
            return obj("kind", "url", "url", t, "name", host == null ? "" : host, "count", 1, "likelyProxy", sub).toString();
        }
        return obj("kind", "none").toString();
    }

    static java.net.URI URI(String s) {
        try {
            return new java.net.URI(s);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /** Region code from a flag emoji or a place word in the name, else "". */
    static String region(String name) {
        int[] cp = name.codePoints().toArray();
        for (int i = 0; i + 1 < cp.length; i++) {
            if (cp[i] >= 0x1F1E6 && cp[i] <= 0x1F1FF && cp[i + 1] >= 0x1F1E6 && cp[i + 1] <= 0x1F1FF) {
                String c = "" + (char) ('A' + cp[i] - 0x1F1E6) + (char) ('A' + cp[i + 1] - 0x1F1E6);
                return c.equals("UK") ? "GB" : c;
            }
        }
        for (String[] r : REGIONS) {
            for (int i = 1; i < r.length; i++) {
                String w = r[i];
                boolean hit = w.length() <= 3 && w.matches("[A-Z]+")
                    ? name.matches(".*(^|[^A-Za-z])" + w + "([^A-Za-z]|$).*")
                    : name.toLowerCase(Locale.ROOT).contains(w.toLowerCase(Locale.ROOT));
                if (hit) return r[0];
            }
        }
        return "";
    }

    /** [Place] {code, name}: the regions the core knows. */
    @Implementation
    protected static String places() {
        JSONArray out = new JSONArray();
        for (String[] r : REGIONS) out.put(obj("code", r[0], "name", r[1]));
        return out.toString();
    }

    /** {code: [words]}: the words each region is recognised by. */
    @Implementation
    protected static String placeWords() {
        JSONObject out = new JSONObject();
        for (String[] r : REGIONS) {
            JSONArray w = new JSONArray();
            for (int i = 1; i < r.length; i++) w.put(r[i]);
            put(out, r[0], w);
        }
        return out.toString();
    }

    // ---- subscriptions ----

    /** Fetches [url] and imports its nodes into a new subscription group named [name]. */
    @Implementation
    protected static String addSubscription(String name, String url, String options) {
        Fetched f = fetch(url, options);
        synchronized (ShadowNbcore.class) {
            List<JSONObject> nodes = subscriptionNodes(f.body);
            long id = newId();
            String n = name.trim().isEmpty() ? suggest(url, f) : name.trim();
            JSONObject g = obj("id", id, "name", n, "url", url.trim());
            groups.put(g);
            fill(g, nodes, f);
            save();
            return "「" + n + "」导入了 " + nodes.size() + " 个节点";
        }
    }

    /** SubscriptionAdd {message, needName, suggest}: asks for a name when none is given. */
    @Implementation
    protected static String addSubscriptionAuto(String name, String url, String options) {
        if (name.trim().isEmpty()) {
            Fetched f = fetch(url, options);
            subscriptionNodes(f.body);
            return obj("needName", true, "suggest", suggest(url, f)).toString();
        }
        return obj("message", addSubscription(name, url, options)).toString();
    }

    /** Refetches a subscription group; nodes keep their id (and selection) when their name stays. */
    @Implementation
    protected static String updateSubscription(long subscriptionId, String options) {
        String url;
        synchronized (ShadowNbcore.class) {
            url = need(groups, subscriptionId, "订阅").optString("url");
        }
        if (url.isEmpty()) throw new IllegalArgumentException("这个分组不是订阅");
        Fetched f = fetch(url, options);
        synchronized (ShadowNbcore.class) {
            List<JSONObject> nodes = subscriptionNodes(f.body);
            JSONObject g = need(groups, subscriptionId, "订阅");
            Map<String, Long> old = new HashMap<>();
            List<Long> gone = new ArrayList<>();
            for (JSONObject p : list(profiles)) {
                if (p.optLong("groupId") == subscriptionId) {
                    old.put(p.optString("name"), p.optLong("id"));
                    gone.add(p.optLong("id"));
                }
            }
            for (JSONObject p : nodes) if (old.containsKey(p.optString("name"))) put(p, "id", old.get(p.optString("name")));
            long sel = meta.optLong("selectedId");
            profiles = without(profiles, new HashSet<>(gone));
            fill(g, nodes, f);
            boolean kept = false;
            for (JSONObject p : nodes) kept |= p.optLong("id") == sel;
            if (gone.contains(sel) && !kept) put(meta, "selectedId", 0L);
            save();
            return "「" + g.optString("name") + "」更新了 " + nodes.size() + " 个节点";
        }
    }

    static void fill(JSONObject g, List<JSONObject> nodes, Fetched f) {
        for (JSONObject p : nodes) {
            put(p, "groupId", g.optLong("id"));
            store(p);
        }
        long now = System.currentTimeMillis() / 1000;
        put(g, "updatedAt", now);
        // subscription-userinfo: upload=1; download=2; total=3; expire=4
        String info = f.header("subscription-userinfo");
        if (!info.isEmpty()) {
            JSONObject u = new JSONObject();
            for (String kv : info.split(";")) {
                String[] p = kv.trim().split("=");
                if (p.length == 2) put(u, p[0].trim(), Long.parseLong(p[1].trim()));
            }
            put(g, "usage", u);
            put(g, "usageAt", now);
        }
    }

    static List<JSONObject> subscriptionNodes(String body) {
        List<JSONObject> nodes = parseLinks(body);
        if (nodes.isEmpty()) {
            try {
                nodes = parseLinks(unbase64(body));
            } catch (IllegalArgumentException ignored) {
                // not base64 either
            }
        }
        if (nodes.isEmpty()) throw new IllegalArgumentException("订阅里没有找到节点");
        return nodes;
    }

    /** A name for a subscription: its profile-title header, the file name it is served as, or its host. */
    static String suggest(String url, Fetched f) {
        String title = f.header("profile-title");
        if (title.startsWith("base64:")) title = unbase64(title.substring(7));
        if (!title.isEmpty()) return title;
        String cd = f.header("content-disposition");
        int i = cd.indexOf("filename=");
        if (i >= 0) return decode(cd.substring(i + 9).replace("\"", "").replaceFirst("^UTF-8''", ""));
        String host = URI(url).getHost();
        return host == null ? url : host;
    }

    /** Clash configs are not read by this core, so no subscription has a Clash preview. */
    @Implementation
    protected static String clashPreview(long subscriptionId, boolean full, String options) {
        need(groups, subscriptionId, "订阅");
        return "";
    }

    @Implementation
    protected static String applyClash(long subscriptionId, String config, String options) {
        throw new IllegalStateException("这个订阅不是 Clash 格式，没有分组和规则可以导入");
    }

    /** WARP registration needs the provider's service, which this core does not reach. */
    @Implementation
    protected static String addWarp(String name) {
        throw new UnsupportedOperationException("WARP 注册需要原生内核");
    }

    @Implementation
    protected static synchronized void setGroupDNS(long groupId, String server, String strategy) {
        JSONObject g = need(groups, groupId, "分组");
        if (server.isEmpty() && strategy.isEmpty()) g.remove("dns");
        else put(g, "dns", obj("remote", server, "resolver", strategy));
        save();
    }

    @Implementation
    protected static synchronized void useSubscriptionDNS(long subscriptionId, boolean enabled) {
        put(need(groups, subscriptionId, "订阅"), "noSubDns", !enabled);
        save();
    }

    // ---- policies ----

    /** The nodes a policy takes: by region ("country"), by name words ("keyword") or its member list. */
    static List<JSONObject> members(JSONObject pol) {
        List<JSONObject> out = new ArrayList<>();
        long gid = pol.optLong("groupId");
        String match = pol.optString("match", "country");
        List<Long> ids = longs(pol.optJSONArray("members"));
        for (JSONObject p : list(profiles)) {
            if (gid != 0 && p.optLong("groupId") != gid) continue;
            boolean in;
            if (match.equals("country")) {
                in = !pol.optString("country").isEmpty() && pol.optString("country").equalsIgnoreCase(p.optString("region"));
            } else if (match.equals("keyword")) {
                in = false;
                for (String w : pol.optString("keyword").trim().split("\\s+")) {
                    in |= !w.isEmpty() && p.optString("name").toLowerCase(Locale.ROOT).contains(w.toLowerCase(Locale.ROOT));
                }
            } else {
                in = ids.contains(p.optLong("id"));
            }
            if (in) out.add(p);
        }
        return out;
    }

    static JSONArray policyNodes(JSONObject pol) {
        JSONArray out = new JSONArray();
        for (JSONObject p : members(pol)) {
            out.put(obj("id", p.optLong("id"), "name", p.optString("name"), "type", p.optString("type"),
                "latency", p.optInt("latency"), "region", p.optString("region")));
        }
        return out;
    }

    /** [PolicyView]: each policy with its nodes and how many rules send traffic to it. */
    @Implementation
    protected static synchronized String policies() {
        JSONArray out = new JSONArray();
        for (JSONObject pol : list(policies)) {
            JSONObject v = copy(pol);
            put(v, "nodes", policyNodes(pol));
            put(v, "rules", ruleUses(pol.optLong("id")));
            out.put(v);
        }
        return out.toString();
    }

    static int ruleUses(long policyId) {
        int n = 0;
        for (JSONObject r : list((JSONArray) setting("rules"))) n += r.optString("target").equals("policy:" + policyId) ? 1 : 0;
        return n;
    }

    /** [PolicyNode] a policy (not yet saved) would take. */
    @Implementation
    protected static synchronized String previewPolicy(String json) {
        return policyNodes(obj(json)).toString();
    }

    /** Saves a Policy (id 0 = new) and returns it as stored. */
    @Implementation
    protected static synchronized String savePolicy(String json) {
        JSONObject pol = obj(json);
        if (pol.optString("name").trim().isEmpty()) throw new IllegalArgumentException("分组代理名称不能为空");
        if (pol.optLong("id") == 0 || find(policies, pol.optLong("id")) == null) {
            if (pol.optLong("id") == 0) put(pol, "id", newId());
            policies.put(pol);
        } else {
            for (int i = 0; i < policies.length(); i++) {
                if (policies.optJSONObject(i).optLong("id") == pol.optLong("id")) put(policies, i, pol);
            }
        }
        save();
        return pol.toString();
    }

    @Implementation
    protected static synchronized void deletePolicy(long policyId) {
        need(policies, policyId, "分组代理");
        policies = without(policies, Collections.singleton(policyId));
        if (meta.optLong("selectedPolicy") == policyId) put(meta, "selectedPolicy", 0L);
        save();
    }

    /** Whether the running config uses the policy: it is selected or a rule targets it. */
    @Implementation
    protected static synchronized boolean policyUsed(long policyId) {
        return meta.optLong("selectedPolicy") == policyId || ruleUses(policyId) > 0;
    }

    @Implementation
    protected static synchronized void selectPolicyNode(long policyId, long profileId) {
        put(need(policies, policyId, "分组代理"), "selected", profileId);
        save();
    }

    /** PolicyRuntime {id, name, auto, tag, nodes: {outbound tag: node id}} of the selected policy; "" when none. */
    @Implementation
    protected static synchronized String policyRuntime() {
        JSONObject pol = find(policies, meta.optLong("selectedPolicy"));
        if (pol == null) return "";
        Outbounds ob = new Outbounds();
        String tag = ob.policy(pol);
        JSONObject nodes = new JSONObject();
        for (Map.Entry<Long, String> e : ob.tags.entrySet()) put(nodes, e.getValue(), e.getKey());
        return obj("id", pol.optLong("id"), "name", pol.optString("name"), "auto", !pol.optString("mode").equals("select"),
            "tag", tag, "nodes", nodes).toString();
    }

    /**
     * The member to use from test results ({"id": ms} and {"id": speed}): the fastest by speed
     * when speeds were measured, else the lowest latency; in fallback mode the first member that
     * answers. Keeps [current] when nothing answered.
     */
    @Implementation
    protected static synchronized long choosePolicyMember(long policyId, long current, String latencyJson, String sizesJson) {
        JSONObject pol = need(policies, policyId, "分组代理");
        JSONObject lat = obj(latencyJson), size = obj(sizesJson);
        long best = 0;
        double bestScore = Double.MAX_VALUE;
        for (JSONObject p : members(pol)) {
            String k = String.valueOf(p.optLong("id"));
            long ms = lat.optLong(k, -1);
            if (ms <= 0) continue;
            if (pol.optString("mode").equals("fallback")) return p.optLong("id");
            double score = size.length() > 0 ? -size.optDouble(k, 0) : ms;
            if (score < bestScore) {
                bestScore = score;
                best = p.optLong("id");
            }
        }
        return best == 0 ? current : best;
    }

    /** The [count] lowest latencies of {"id": ms} (answering ones), plus [current] when it answered. */
    @Implementation
    protected static String speedCandidates(String latencyJson, long current, int count) {
        JSONObject lat = obj(latencyJson);
        List<Long> ids = new ArrayList<>();
        for (Iterator<String> it = lat.keys(); it.hasNext(); ) {
            String k = it.next();
            if (lat.optLong(k) > 0) ids.add(Long.parseLong(k));
        }
        ids.sort(Comparator.comparingLong(id -> lat.optLong(String.valueOf(id))));
        List<Long> out = new ArrayList<>(ids.subList(0, Math.min(Math.max(count, 1), ids.size())));
        if (ids.contains(current) && !out.contains(current)) out.add(current);
        StringBuilder sb = new StringBuilder();
        for (long id : out) sb.append(sb.length() > 0 ? "," : "").append(id);
        return sb.toString();
    }

    /**
     * "wifi,mobile": how many nodes one speed run may take, from the speed test settings: what
     * fits in five minutes at speedTestSeconds (10 when unset) a node, and in 500 MB at
     * speedTestMb (10 when unset) a node.
     */
    @Implementation
    protected static synchronized String speedLimits() {
        int seconds = intSetting("speedTestSeconds") > 0 ? intSetting("speedTestSeconds") : 10;
        int mb = intSetting("speedTestMb") > 0 ? intSetting("speedTestMb") : 10;
        return Math.max(1, 300 / seconds) + "," + Math.max(1, 500 / mb);
    }

    // ---- rule sets ----

    /** Folder of the downloaded rule sets (sing-box source JSON, one file a tag). */
    static File ruleSetDir() {
        return new File(dir, "rule-set");
    }

    static File ruleSetFile(String tag) {
        return new File(ruleSetDir(), tag + ".json");
    }

    static String urlTag(String url) {
        return "url-" + Integer.toHexString(url.hashCode());
    }

    /** The rule sets the settings refer to, tag → URL: the ad list when its source is a URL, and rule-set URLs in rules. */
    static synchronized Map<String, String> ruleSetUrls() {
        Map<String, String> out = new LinkedHashMap<>();
        String ads = strSetting("adBlockSource");
        if (boolSetting("blockAds") && ads.matches("(?i)https?://.*")) out.put("ads", ads);
        for (JSONObject r : list((JSONArray) setting("rules"))) {
            List<JSONObject> items = r.optString("kind").equals("set") ? list(r.optJSONArray("items"))
                : Collections.singletonList(r);
            for (JSONObject it : items) {
                if (!it.optString("kind").equals("url")) continue;
                JSONArray v = it.optJSONArray("values");
                for (int i = 0; v != null && i < v.length(); i++) out.put(urlTag(v.optString(i)), v.optString(i));
            }
        }
        return out;
    }

    /**
     * Downloads the rule sets that are missing or older than a day (all of them when [force]).
     * The first argument is the app's rule-set folder, or a comma list of tags to limit it to.
     * Returns how many were written and the failures.
     */
    static List<String> download(String tags, String proxy, boolean force, int[] written) {
        List<String> only = tags.isEmpty() || tags.contains(File.separator) ? null : java.util.Arrays.asList(tags.split(","));
        List<String> failed = new ArrayList<>();
        for (Map.Entry<String, String> e : ruleSetUrls().entrySet()) {
            File f = ruleSetFile(e.getKey());
            if (only != null && !only.contains(e.getKey())) continue;
            if (!force && f.exists() && System.currentTimeMillis() - f.lastModified() < 86_400_000L) continue;
            try {
                JSONObject set = ruleSet(fetch(e.getValue(), proxy).body);
                synchronized (ShadowNbcore.class) {
                    write("rule-set/" + f.getName(), set);
                }
                written[0]++;
            } catch (RuntimeException ex) {
                failed.add(e.getValue() + "：" + ex.getMessage());
            }
        }
        return failed;
    }

    @Implementation
    protected static int refreshRuleSets(String tags, String proxy) {
        int[] written = {0};
        download(tags, proxy, false, written);
        return written[0];
    }

    @Implementation
    protected static String updateRuleSets(String tags, String proxy) {
        int[] written = {0};
        List<String> failed = download(tags, proxy, true, written);
        if (written[0] == 0 && !failed.isEmpty()) throw new IllegalStateException("规则集更新失败：" + failed.get(0));
        return "更新了 " + written[0] + " 个规则集" + (failed.isEmpty() ? "" : "，" + failed.size() + " 个失败");
    }

    /** Fetches a rule-set URL and checks that it holds rules; throws when it doesn't. */
    @Implementation
    protected static void checkRuleSetURL(String url, String format, String proxy) {
        ruleSet(fetch(url, proxy).body);
    }

    /** A downloaded list as source JSON: kept when it is one, else its domain lines (hosts and ||domain^ forms too). */
    static JSONObject ruleSet(String body) {
        String t = body.trim();
        if (t.startsWith("{")) {
            JSONObject o = obj(t);
            if (o.optJSONArray("rules") == null || o.optJSONArray("rules").length() == 0) throw new IllegalArgumentException("规则集里没有规则");
            return o;
        }
        JSONArray domains = new JSONArray();
        for (String line : t.split("\\r?\\n")) {
            String l = line.trim();
            if (l.isEmpty() || l.startsWith("#") || l.startsWith("!") || l.startsWith("[")) continue;
            String[] parts = l.split("\\s+");
            String d = parts.length > 1 && parts[0].matches("[0-9.:]+") ? parts[1] : parts[0];
            d = d.replaceFirst("^\\|\\|", "").replaceFirst("\\^.*$", "").replaceFirst("^\\+?\\.", "");
            if (d.matches("[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) domains.put(d.toLowerCase(Locale.ROOT));
        }
        if (domains.length() == 0) throw new IllegalArgumentException("规则集里没有规则");
        return obj("version", 1, "rules", new JSONArray().put(obj("domain_suffix", domains)));
    }

    /** [AdSource] {id, name, url, note}: the built-in list, and the stored source when it is a URL. */
    @Implementation
    protected static synchronized String adBlockSources() {
        JSONArray out = new JSONArray().put(obj("id", "", "name", "内置列表", "url", "", "note", "随应用提供"));
        String src = strSetting("adBlockSource");
        if (src.matches("(?i)https?://.*")) {
            String host = URI(src).getHost();
            out.put(obj("id", src, "name", host == null ? src : host, "url", src, "note", src));
        }
        return out.toString();
    }

    /** Whether a downloaded rule set (sing-box source) lists the host. */
    static boolean inRuleSet(String tag, String host) {
        File f = ruleSetFile(tag);
        if (!f.exists()) return false;
        for (JSONObject r : list(obj(read("rule-set/" + f.getName(), "{}")).optJSONArray("rules"))) {
            JSONArray v = r.optJSONArray("domain_suffix");
            for (int i = 0; v != null && i < v.length(); i++) if (suffix(host, v.optString(i))) return true;
            v = r.optJSONArray("domain");
            for (int i = 0; v != null && i < v.length(); i++) if (host.equals(v.optString(i))) return true;
        }
        return false;
    }

    static boolean suffix(String host, String s) {
        s = s.startsWith(".") ? s.substring(1) : s;
        return host.equals(s) || host.endsWith("." + s);
    }

    /**
     * RouteMatch {input, step, scene, target, rule, kind, value, resolved, note} for an address
     * (a host, IP or URL, ":port" allowed): the steps in the order the config applies them (LAN,
     * route mode, then each rule), else the final step. [options] is the app's package name (or
     * {"package": name}).
     */
    @Implementation
    protected static synchronized String testRoute(String target, String network, String options) {
        String in = target.trim(), pkg = options == null ? "" : options.trim();
        if (pkg.startsWith("{")) pkg = obj(pkg).optString("package");
        String host = in.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "").replaceFirst("[/?#].*$", "").toLowerCase(Locale.ROOT);
        int port = 0;
        java.util.regex.Matcher pm = java.util.regex.Pattern.compile("^(.*[^:]):(\\d+)$").matcher(host);
        if (pm.matches() && !host.startsWith("[")) {
            host = pm.group(1);
            port = Integer.parseInt(pm.group(2));
        }
        host = host.replace("[", "").replace("]", "");
        JSONObject m = obj("input", in, "rule", -1);
        String mode = strSetting("routeMode");
        if (host.equals("localhost") || host.endsWith(".local") || isPrivate(host)) return put(put(m, "step", "lan"), "target", "direct").toString();
        if (!mode.equals("rule")) return put(put(m, "step", "final"), "target", mode.equals("direct") ? "direct" : "proxy").toString();
        List<JSONObject> rs = list((JSONArray) setting("rules"));
        for (int i = 0; i < rs.size(); i++) {
            JSONObject r = rs.get(i);
            if (r.optBoolean("disabled")) continue;
            String kind = r.optString("kind");
            if (kind.equals("ads")) {
                if (boolSetting("blockAds") && inRuleSet("ads", host)) return put(put(m, "step", "ads"), "target", "block").toString();
                continue;
            }
            if (kind.equals("scene")) {
                JSONObject sc = scene(r.optJSONArray("values").optString(0));
                if (sc != null && sc.optString("id").equals("cn") && suffix(host, "cn")) {
                    return put(put(put(m, "step", "scene"), "scene", "cn"), "target", sc.optString("target")).toString();
                }
                continue;
            }
            if (!r.optString("app").isEmpty() && !r.optString("app").equals(pkg)) continue;
            List<JSONObject> items = kind.equals("set") ? list(r.optJSONArray("items"))
                : Collections.singletonList(obj("kind", kind, "values", r.optJSONArray("values")));
            for (JSONObject it : items) {
                JSONArray v = it.optJSONArray("values");
                for (int k = 0; v != null && k < v.length(); k++) {
                    if (matches(it.optString("kind"), v.optString(k), host, port, network, pkg)) {
                        return obj("input", in, "step", "rule", "target", r.optString("target"), "rule", i,
                            "kind", it.optString("kind"), "value", v.optString(k)).toString();
                    }
                }
            }
        }
        String fin = strSetting("finalTarget");
        return put(put(m, "step", "final"), "target", fin.isEmpty() ? "final" : fin).toString();
    }

    static boolean matches(String kind, String v, String host, int port, String network, String pkg) {
        switch (kind) {
            case "suffix": return suffix(host, v.toLowerCase(Locale.ROOT));
            case "domain": return host.equals(v.toLowerCase(Locale.ROOT));
            case "keyword": return host.contains(v.toLowerCase(Locale.ROOT));
            case "regex": return java.util.regex.Pattern.compile(v).matcher(host).find();
            case "cidr": return inCidr(host, v);
            case "package": return v.equals(pkg);
            case "port": return v.trim().equals(String.valueOf(port));
            case "network": return v.equalsIgnoreCase(network);
            case "url": return inRuleSet(urlTag(v), host);
            case "geosite": case "geoip": return inRuleSet(kind + "-" + v, host);
            default: return false;
        }
    }

    static boolean isPrivate(String host) {
        for (String c : new String[]{"10.0.0.0/8", "172.16.0.0/12", "192.168.0.0/16", "127.0.0.0/8", "169.254.0.0/16"}) {
            if (inCidr(host, c)) return true;
        }
        return false;
    }

    /** Whether an IPv4 literal lies in an IPv4 CIDR (a bare address counts as /32). */
    static boolean inCidr(String ip, String cidr) {
        String[] c = cidr.split("/");
        long a = ipv4(ip), b = ipv4(c[0]);
        if (a < 0 || b < 0) return ip.equalsIgnoreCase(c[0]);
        int bits = c.length > 1 ? Integer.parseInt(c[1]) : 32;
        long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
        return (a & mask) == (b & mask);
    }

    static long ipv4(String s) {
        if (!s.matches("\\d{1,3}(\\.\\d{1,3}){3}")) return -1;
        long v = 0;
        for (String p : s.split("\\.")) v = (v << 8) | Integer.parseInt(p);
        return v;
    }

    // ---- language ----

    /** Loads the translations stored for [code] (lang/<code>.json, source text → text); none for zh-CN. */
    @Implementation
    protected static synchronized void setLanguage(String code) {
        language = code;
        words = new HashMap<>();
        if (dir == null) return;
        JSONObject t = obj(read("lang/" + code + ".json", "{}"));
        for (Iterator<String> it = t.keys(); it.hasNext(); ) {
            String k = it.next();
            words.put(k, t.optString(k));
        }
    }

    @Implementation
    protected static synchronized String translate(String text) {
        String t = words.get(text);
        return t == null || t.isEmpty() ? text : t;
    }

    // ---- engine config ----

    /**
     * A sing-box style config from the stored settings and the selection: log, dns, one inbound
     * (tun when tunEnabled, else mixed on mixedPort), the selected node as "proxy" with a selector
     * "select" over the current group (or the selected policy group), direct and block, and the
     * route rules of the route mode. [options] is {"fakeIP", "findProcess", "logLevel"}.
     */
    @Implementation
    protected static synchronized String buildConfig(String options, String platform) {
        JSONObject opt = options == null || options.isEmpty() ? new JSONObject() : obj(options);
        String mode = strSetting("routeMode");
        Outbounds ob = new Outbounds();
        JSONObject pol = find(policies, meta.optLong("selectedPolicy"));
        JSONObject sel = find(profiles, meta.optLong("selectedId"));
        String proxyTag;
        if (pol != null) {
            proxyTag = ob.policy(pol);
        } else if (sel != null) {
            ob.node(sel, "proxy");
            List<String> members = new ArrayList<>(Collections.singletonList("proxy"));
            for (JSONObject p : list(profiles)) {
                if (p.optLong("groupId") == sel.optLong("groupId") && p != sel) {
                    String tag = ob.node(p, null);
                    if (tag != null) members.add(tag);
                }
            }
            ob.add(obj("type", "selector", "tag", "select", "outbounds", new JSONArray(members), "default", "proxy"));
            proxyTag = "select";
        } else if (mode.equals("direct")) {
            proxyTag = "direct";
        } else {
            throw new IllegalStateException("还没有选中节点");
        }
        ob.add(obj("type", "direct", "tag", "direct"));
        ob.add(obj("type", "block", "tag", "block"));

        JSONArray rules = new JSONArray();
        JSONArray sets = new JSONArray();
        rules.put(obj("ip_is_private", true, "outbound", "direct"));
        String fin = mode.equals("direct") ? "direct" : proxyTag;
        if (mode.equals("rule")) {
            List<JSONObject> rs = list((JSONArray) setting("rules"));
            for (JSONObject r : rs) {
                if (r.optBoolean("disabled")) continue;
                String kind = r.optString("kind");
                if (kind.equals("ads")) {
                    if (boolSetting("blockAds") && ruleSetFile("ads").exists()) {
                        sets.put(obj("tag", "ads", "type", "local", "format", "source", "path", ruleSetFile("ads").getPath()));
                        rules.put(obj("rule_set", "ads", "outbound", "block"));
                    }
                } else if (kind.equals("scene")) {
                    JSONObject sc = scene(r.optJSONArray("values").optString(0));
                    if (sc != null && sc.optString("id").equals("cn")) {
                        rules.put(obj("domain_suffix", new JSONArray(Collections.singletonList("cn")), "outbound",
                            target(sc.optString("target"), proxyTag, ob)));
                    }
                } else {
                    String out = target(r.optString("target"), proxyTag, ob);
                    List<JSONObject> items = kind.equals("set") ? list(r.optJSONArray("items"))
                        : Collections.singletonList(obj("kind", kind, "values", r.optJSONArray("values")));
                    for (JSONObject it : items) {
                        JSONObject rule = match(it.optString("kind"), it.optJSONArray("values"), sets);
                        if (rule == null || out == null) continue;
                        if (!r.optString("app").isEmpty()) put(rule, "package_name", new JSONArray().put(r.optString("app")));
                        rules.put(put(rule, "outbound", out));
                    }
                }
            }
            String ft = target(strSetting("finalTarget"), proxyTag, ob);
            if (ft != null) fin = ft;
        }
        JSONObject route = obj("rules", rules, "final", fin, "auto_detect_interface", true);
        if (sets.length() > 0) put(route, "rule_set", sets);
        if (opt.optBoolean("findProcess")) put(route, "find_process", true);

        JSONObject inbound = boolSetting("tunEnabled")
            ? obj("type", "tun", "tag", "tun-in", "address", new JSONArray(java.util.Arrays.asList(boolSetting("enableIpv6")
                ? new String[]{"172.19.0.1/30", "fdfe:dcba:9876::1/126"} : new String[]{"172.19.0.1/30"})),
                "auto_route", true, "strict_route", true, "stack", "mixed")
            : obj("type", "mixed", "tag", "mixed-in", "listen", boolSetting("allowLan") ? "0.0.0.0" : "127.0.0.1",
                "listen_port", intSetting("mixedPort"));
        return obj("log", obj("level", opt.optString("logLevel", "warn")), "dns", dns(sel, proxyTag, opt),
            "inbounds", new JSONArray().put(inbound), "outbounds", ob.list, "route", route).toString();
    }

    /** Remote and direct DNS (the selected node's group DNS first), the overrides, and fake IP when asked. */
    static JSONObject dns(JSONObject sel, String proxyTag, JSONObject opt) {
        JSONObject gd = sel == null ? null : find(groups, sel.optLong("groupId"));
        JSONObject g = gd == null ? null : gd.optJSONObject("dns");
        String remote = g != null && !g.optString("remote").isEmpty() ? g.optString("remote") : strSetting("remoteDns");
        String direct = g != null && !g.optString("resolver").isEmpty() ? g.optString("resolver") : strSetting("directDns");
        JSONArray servers = new JSONArray();
        servers.put(obj("tag", "remote", "address", remote.isEmpty() ? "local" : remote, "detour",
            proxyTag.equals("direct") ? "direct" : proxyTag, "address_resolver", "direct-dns"));
        servers.put(obj("tag", "direct-dns", "address", direct.isEmpty() ? "local" : direct, "detour", "direct"));
        JSONArray rules = new JSONArray();
        int i = 0;
        for (JSONObject o : list((JSONArray) setting("dnsOverrides"))) {
            if (o.optBoolean("disabled") || o.optString("server").isEmpty()) continue;
            String tag = "override-" + i++;
            servers.put(obj("tag", tag, "address", o.optString("server"), "detour", o.optBoolean("viaProxy") ? proxyTag : "direct"));
            rules.put(obj("domain_suffix", o.optJSONArray("domains"), "server", tag));
        }
        JSONObject dns = obj("servers", servers, "rules", rules, "final", "remote");
        if (opt.optBoolean("fakeIP")) {
            servers.put(obj("tag", "fakeip", "address", "fakeip"));
            rules.put(obj("query_type", new JSONArray().put("A").put("AAAA"), "server", "fakeip"));
            put(dns, "fakeip", obj("enabled", true, "inet4_range", "198.18.0.0/15"));
        }
        return dns;
    }

    /** A route rule for one rule kind and its values; null for kinds this core can't express. */
    static JSONObject match(String kind, JSONArray values, JSONArray sets) {
        if (values == null || values.length() == 0) return null;
        switch (kind) {
            case "suffix": return obj("domain_suffix", values);
            case "domain": return obj("domain", values);
            case "keyword": return obj("domain_keyword", values);
            case "regex": return obj("domain_regex", values);
            case "cidr": return obj("ip_cidr", values);
            case "srcip": return obj("source_ip_cidr", values);
            case "package": return obj("package_name", values);
            case "process": return obj("process_name", values);
            case "network": return obj("network", values);
            case "port":
                JSONArray ports = new JSONArray();
                for (int i = 0; i < values.length(); i++) ports.put(Integer.parseInt(values.optString(i).trim()));
                return obj("port", ports);
            default: // geosite, geoip, url: rule sets, used once downloaded
                JSONArray tags = new JSONArray();
                for (int i = 0; i < values.length(); i++) {
                    String tag = kind.equals("url") ? urlTag(values.optString(i)) : kind + "-" + values.optString(i);
                    File f = ruleSetFile(tag);
                    if (!f.exists()) continue;
                    sets.put(obj("tag", tag, "type", "local", "format", "source", "path", f.getPath()));
                    tags.put(tag);
                }
                return tags.length() == 0 ? null : obj("rule_set", tags);
        }
    }

    static JSONObject scene(String id) {
        for (JSONObject s : list((JSONArray) setting("scenes"))) if (s.optString("id").equals(id) && s.optBoolean("enabled")) return s;
        return null;
    }

    /** A rule target as an outbound tag: proxy, direct, block or policy:<id>; null when empty or unknown. */
    static String target(String t, String proxyTag, Outbounds ob) {
        if (t.equals("proxy")) return proxyTag.equals("direct") ? null : proxyTag;
        if (t.equals("direct") || t.equals("block")) return t;
        if (t.startsWith("policy:")) {
            JSONObject p = find(policies, Long.parseLong(t.substring(7)));
            return p == null ? null : ob.policy(p);
        }
        return null;
    }

    /** The outbounds of one config, each node and policy once, with unique tags. */
    static final class Outbounds {
        final JSONArray list = new JSONArray();
        final Map<Long, String> tags = new HashMap<>();
        final Set<String> used = new HashSet<>();

        void add(JSONObject o) {
            used.add(o.optString("tag"));
            list.put(o);
        }

        String unique(String name) {
            String t = name.isEmpty() ? "node" : name;
            for (int i = 2; used.contains(t); i++) t = name + " " + i;
            return t;
        }

        /** Adds a node (a chain as its hops, each through the one before) and returns its tag. */
        String node(JSONObject p, String tag) {
            if (tags.containsKey(p.optLong("id"))) return tags.get(p.optLong("id"));
            JSONObject out;
            if ("chain".equals(p.optString("type"))) {
                String prev = null;
                out = null;
                for (long id : longs(p.optJSONArray("chain"))) {
                    JSONObject h = find(profiles, id);
                    if (h == null || h.optJSONObject("outbound") == null) return null;
                    out = copy(h.optJSONObject("outbound"));
                    if (prev != null) {
                        put(out, "detour", prev);
                        put(out, "tag", unique(p.optString("name") + " · " + h.optString("name")));
                        add(out);
                        prev = out.optString("tag");
                        out = copy(out);
                    } else {
                        put(out, "tag", unique(p.optString("name") + " · " + h.optString("name")));
                        add(out);
                        prev = out.optString("tag");
                    }
                }
                if (out == null) return null;
                tag = tag == null ? prev : tag;
                if (tag.equals(prev)) {
                    tags.put(p.optLong("id"), tag);
                    return tag;
                }
                put(out, "tag", tag);
            } else {
                if (p.optJSONObject("outbound") == null || p.optJSONObject("outbound").length() == 0) return null;
                out = put(copy(p.optJSONObject("outbound")), "tag", tag == null ? unique(p.optString("name")) : tag);
            }
            add(out);
            tags.put(p.optLong("id"), out.optString("tag"));
            return out.optString("tag");
        }

        /** Adds a policy group: a selector in select mode, else a urltest over its members. */
        String policy(JSONObject pol) {
            String key = "policy:" + pol.optLong("id");
            for (JSONObject o : list(list)) if (key.equals(o.optString("_policy"))) return o.optString("tag");
            List<String> members = new ArrayList<>();
            for (JSONObject p : members(pol)) {
                String t = node(p, null);
                if (t != null) members.add(t);
            }
            if (members.isEmpty()) throw new IllegalStateException("分组代理「" + pol.optString("name") + "」里没有节点");
            String tag = policyTag(pol, this);
            boolean select = pol.optString("mode").equals("select");
            JSONObject g = obj("type", select ? "selector" : "urltest", "tag", tag, "outbounds", new JSONArray(members));
            String def = tags.get(pol.optLong("selected"));
            if (select && def != null) put(g, "default", def);
            add(g);
            return tag;
        }
    }

    static String policyTag(JSONObject pol, Outbounds ob) {
        return ob.unique(pol.optString("name").isEmpty() ? "policy-" + pol.optLong("id") : pol.optString("name"));
    }

    // ---- latency ----

    /** TCP-connects to each node's host and port (testTimeout, testConcurrency at a time) and reports each. */
    @Implementation
    protected static void tcpPing(String ids, LatencyHandler handler) {
        Map<Long, JSONObject> nodes = nodes(ids);
        each(nodes.keySet(), intSetting("testConcurrency"), id -> {
            handler.onStart(id);
            int[] ms = {-1};
            String err = connect(nodes.get(id), ms, intSetting("testTimeout"));
            latency(id, ms[0], err, "tcp");
            handler.onResult(id, ms[0], err);
        });
    }

    public interface Job {
        void run(long id);
    }

    /** Stops a running test between nodes (Nbtest.cancel). */
    public static void cancel() {
        cancelled = true;
    }

    public static boolean cancelled() {
        return cancelled;
    }

    /** Runs [job] for each id, [threads] at a time, and waits for all; cancel() skips the ones not started. */
    public static void each(Iterable<Long> ids, int threads, Job job) {
        cancelled = false;
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, threads));
        for (long id : ids) pool.execute(() -> {
            if (!cancelled) job.run(id);
        });
        pool.shutdown();
        try {
            pool.awaitTermination(1, TimeUnit.HOURS);
        } catch (InterruptedException e) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /** The nodes of an id list that exist, with their stored outbound. */
    public static synchronized Map<Long, JSONObject> nodes(String ids) {
        Map<Long, JSONObject> out = new LinkedHashMap<>();
        for (long id : longs(ids)) {
            JSONObject p = find(profiles, id);
            if (p != null) out.put(id, copy(p));
        }
        return out;
    }

    /** The node a connection goes to first: itself, or a chain's first hop. */
    static synchronized JSONObject entry(JSONObject p) {
        if (!"chain".equals(p.optString("type"))) return p;
        List<Long> hops = longs(p.optJSONArray("chain"));
        return hops.isEmpty() ? null : find(profiles, hops.get(0));
    }

    /** Times a TCP connect to the node; ms[0] gets the time (at least 1) or -1, the result is the error or "". */
    public static String connect(JSONObject p, int[] ms, int timeout) {
        JSONObject e = entry(p);
        JSONObject o = e == null ? null : e.optJSONObject("outbound");
        if (o == null || o.optString("server").isEmpty()) return "节点没有地址";
        long t0 = System.nanoTime();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(o.optString("server"), o.optInt("server_port")), timeout);
            ms[0] = (int) Math.max(1, (System.nanoTime() - t0) / 1_000_000);
            return "";
        } catch (IOException ex) {
            ms[0] = -1;
            return ex.getMessage() == null ? ex.toString() : ex.getMessage();
        }
    }

    // ---- http ----

    static final class Fetched {
        String body;
        Map<String, List<String>> headers;

        String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (name.equalsIgnoreCase(e.getKey())) return e.getValue().get(0);
            }
            return "";
        }
    }

    /** GETs [url], through [proxy] ("http://host:port" or "socks5://host:port") when one is given. */
    static Fetched fetch(String url, String proxy) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url.trim()).openConnection(proxy(proxy));
            int timeout = intSetting("testTimeout") * 2;
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            int code = c.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code);
            Fetched f = new Fetched();
            try (InputStream in = c.getInputStream()) {
                f.body = new String(readAll(in), StandardCharsets.UTF_8);
            }
            f.headers = c.getHeaderFields();
            c.disconnect();
            return f;
        } catch (IOException e) {
            throw new IllegalStateException("下载失败：" + e.getMessage(), e);
        }
    }

    static Proxy proxy(String proxy) {
        if (proxy == null || proxy.isEmpty()) return Proxy.NO_PROXY;
        java.net.URI u = URI(proxy.contains("://") ? proxy : "http://" + proxy);
        return new Proxy(u.getScheme().startsWith("socks") ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
            new InetSocketAddress(u.getHost(), u.getPort()));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    // ---- json helpers ----

    static JSONObject obj(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    static JSONArray arr(String s) {
        try {
            return new JSONArray(s);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    static void put(JSONArray a, int i, Object v) {
        try {
            a.put(i, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    static JSONObject copy(JSONObject o) {
        return obj(o.toString());
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    static JSONObject find(JSONArray a, long id) {
        for (JSONObject o : list(a)) if (o.optLong("id") == id) return o;
        return null;
    }

    static JSONObject need(JSONArray a, long id, String what) {
        JSONObject o = find(a, id);
        if (o == null) throw new IllegalArgumentException(what + "不存在：" + id);
        return o;
    }

    static JSONArray without(JSONArray a, Set<Long> ids) {
        JSONArray out = new JSONArray();
        for (JSONObject o : list(a)) if (!ids.contains(o.optLong("id"))) out.put(o);
        return out;
    }

    /** An id list: a comma-joined string, or a JSON array of numbers. */
    static List<Long> longs(Object ids) {
        List<Long> out = new ArrayList<>();
        if (ids instanceof JSONArray) {
            JSONArray a = (JSONArray) ids;
            for (int i = 0; i < a.length(); i++) out.add(a.optLong(i));
        } else if (ids != null) {
            for (String s : ids.toString().split(",")) if (!s.trim().isEmpty()) out.add(Long.parseLong(s.trim()));
        }
        return out;
    }

    static Object setting(String k) {
        return settings.has(k) ? settings.opt(k) : DEFAULTS.opt(k);
    }

    public static synchronized int intSetting(String k) {
        Object v = setting(k);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public static synchronized String strSetting(String k) {
        Object v = setting(k);
        return v == null ? "" : v.toString();
    }

    static boolean boolSetting(String k) {
        return Boolean.TRUE.equals(setting(k));
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Standard or URL-safe base64, padded or not, whitespace ignored. */
    static String unbase64(String s) {
        String t = s.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        while (t.length() % 4 != 0) t += "=";
        return new String(Base64.getDecoder().decode(t), StandardCharsets.UTF_8);
    }
}
