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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.LongConsumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.yaml.snakeyaml.Yaml;

import dev.ralmevo.nextbox.data.BackupCrypto;

import static java.nio.charset.StandardCharsets.UTF_8;

@Implements(Nbcore.class)
public class ShadowNbcore {
    /** The store that open() loads. state.json holds the ids (nextId, currentGroupId, selectedId, selectedPolicy). */
    static File dir;
    static JSONObject meta = new JSONObject(), settings = new JSONObject(), usage = new JSONObject();
    static JSONArray groups = new JSONArray(), profiles = new JSONArray(), policies = new JSONArray();
    static Map<String, String> words = new HashMap<>();
    static String language = "zh-CN";
    static TimeZone zone = TimeZone.getDefault();
    static GroupTester tester;
    static SocketProtector protector;
    /** Set by Nbtest.cancel(): a running test skips the nodes not started yet. */
    public static volatile boolean cancelled;

    /** The settings keys this core reads, with the defaults Settings.kt gives them. */
    static final JSONObject DEFAULTS = obj("{\"mixedPort\":2080,\"allowLan\":false,\"tunEnabled\":true,\"routeMode\":\"rule\","
        + "\"blockAds\":false,\"adBlockSource\":\"\",\"rules\":[],\"scenes\":[],\"finalTarget\":\"\",\"remoteDns\":\"\","
        + "\"directDns\":\"\",\"enableIpv6\":false,\"testTimeout\":5000,\"testConcurrency\":16,\"speedTestUrl\":\"\","
        + "\"speedTestSeconds\":0,\"speedTestMb\":0,\"dnsOverrides\":[]}");

    /** The regions the core recognises in node names: the code, then the words for it (the first is shown). */
    static final String[][] REGIONS = {
        {"HK", "香港", "Hong Kong", "HK"}, {"TW", "台湾", "Taiwan", "TW"}, {"JP", "日本", "Japan", "Tokyo", "东京", "JP"},
        {"SG", "新加坡", "Singapore", "SG"}, {"US", "美国", "United States", "USA", "Los Angeles", "US"},
        {"KR", "韩国", "Korea", "Seoul", "KR"}, {"GB", "英国", "United Kingdom", "London", "UK"},
        {"DE", "德国", "Germany", "Frankfurt", "DE"}, {"FR", "法国", "France", "Paris", "FR"},
        {"NL", "荷兰", "Netherlands", "Amsterdam", "NL"}, {"CA", "加拿大", "Canada", "CA"},
        {"AU", "澳大利亚", "Australia", "Sydney", "AU"}, {"RU", "俄罗斯", "Russia", "Moscow", "RU"},
        {"IN", "印度", "India", "IN"}, {"TR", "土耳其", "Turkey", "TR"},
    };

    /** Link scheme → protocol id, as protocolName() in data/Models.kt knows it. */
    static final Map<String, String> SCHEMES = Map.ofEntries(Map.entry("ss", "shadowsocks"), Map.entry("vmess", "vmess"),
        Map.entry("vless", "vless"), Map.entry("trojan", "trojan"), Map.entry("hysteria2", "hysteria2"),
        Map.entry("hy2", "hysteria2"), Map.entry("tuic", "tuic"), Map.entry("anytls", "anytls"), Map.entry("socks", "socks"),
        Map.entry("socks5", "socks"), Map.entry("http", "http"), Map.entry("https", "http"));
    static final Set<String> TLS_BY_DEFAULT = Set.of("trojan", "hysteria2", "tuic", "anytls");

    @Implementation
    protected static void _init() {
    }

    // ---- store ----

    /** Opens (or creates) the store under [dataDir]; a new store gets the default group. */
    @Implementation
    protected static synchronized void open(String dataDir) {
        dir = new File(dataDir);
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
            // The built-in steps and scenes a new store starts with, in the order the app's Route.defaults() has.
            put(settings, "rules", arr("[{\"kind\":\"ads\",\"target\":\"\"},"
                + "{\"kind\":\"scene\",\"values\":[\"ai\"],\"target\":\"\"},{\"kind\":\"scene\",\"values\":[\"media\"],\"target\":\"\"},"
                + "{\"kind\":\"scene\",\"values\":[\"games\"],\"target\":\"\"},{\"kind\":\"scene\",\"values\":[\"cn\"],\"target\":\"\"}]"));
            put(settings, "scenes", arr("[{\"id\":\"cn\",\"enabled\":true,\"target\":\"direct\"},"
                + "{\"id\":\"ai\",\"target\":\"proxy\"},{\"id\":\"media\",\"target\":\"proxy\"},{\"id\":\"games\",\"target\":\"direct\"}]"));
            save();
        }
        setLanguage(language);
    }

    static String read(String name, String fallback) {
        File f = new File(dir, name);
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), UTF_8) : fallback;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void write(String name, Object json) {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try {
            Files.write(f.toPath(), json.toString().getBytes(UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes all but usage, which flush() writes. */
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

    // ---- state and settings ----

    /** AppState {groups, currentGroupId, selectedId, selectedPolicy, settings}. */
    @Implementation
    protected static synchronized String state() {
        return obj("groups", groups, "currentGroupId", meta.optLong("currentGroupId"), "selectedId", meta.optLong("selectedId"),
            "selectedPolicy", meta.optLong("selectedPolicy"), "settings", settings).toString();
    }

    /** [Profile] of one group (0 = all groups) in stored order. */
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

    /** A profile as answered: a chain also carries its hops as ChainHop {id, name, type, groupId, missing}. */
    static JSONObject view(JSONObject p) {
        if (!"chain".equals(p.optString("type"))) return p;
        JSONArray members = new JSONArray();
        for (long id : longs(p.optJSONArray("chain"))) {
            JSONObject h = find(profiles, id);
            members.put(h == null ? obj("id", id, "missing", true)
                : obj("id", id, "name", h.optString("name"), "type", h.optString("type"), "groupId", h.optLong("groupId")));
        }
        return put(copy(p), "members", members);
    }

    /** The selected policy's name, else the selected node's, else "". */
    @Implementation
    protected static synchronized String selectedNodeName() {
        JSONObject pol = find(policies, meta.optLong("selectedPolicy"));
        JSONObject p = pol != null ? pol : find(profiles, meta.optLong("selectedId"));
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
        if (!List.of("rule", "global", "direct").contains(mode)) throw new IllegalArgumentException("unknown route mode: " + mode);
        put(settings, "routeMode", mode);
        save();
    }

    /** Merges the keys of a Settings JSON object into the stored settings. */
    @Implementation
    protected static synchronized void saveSettings(String json) {
        merge(settings, obj(json));
        save();
    }

    /** Stores the route rules ([Rule] JSON) and, unless empty, the scenes ([Scene] JSON). */
    @Implementation
    protected static synchronized void saveRules(String rules, String scenes) {
        put(settings, "rules", arr(rules));
        if (!scenes.isEmpty()) put(settings, "scenes", arr(scenes));
        save();
    }

    /** Moves the old app-wide "direct" scope into the route mode. */
    @Implementation
    protected static synchronized void migrateRoute(boolean enabled) {
        if (enabled) setRouteMode("direct");
    }

    /** The zone usage days are counted in; an id Java doesn't know keeps the offset. */
    @Implementation
    protected static synchronized void setTimeZone(String zoneId, int offsetSeconds) {
        zone = TimeZone.getTimeZone(zoneId);
        if (zone.getID().equals("GMT") && !zoneId.equals("GMT")) zone.setRawOffset(offsetSeconds * 1000);
    }

    /** Loads the translations stored for [code] (lang/<code>.json: source text → text). */
    @Implementation
    protected static synchronized void setLanguage(String code) {
        language = code;
        words = new HashMap<>();
        if (dir == null) return;
        JSONObject t = obj(read("lang/" + code + ".json", "{}"));
        for (String k : keys(t)) words.put(k, t.optString(k));
    }

    @Implementation
    protected static synchronized String translate(String text) {
        return words.getOrDefault(text, "").isEmpty() ? text : words.get(text);
    }

    // ---- groups and profiles ----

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
        if (need(groups, groupId, "分组").optBoolean("default")) throw new IllegalStateException("默认分组不能删除");
        List<Long> ids = new ArrayList<>();
        for (JSONObject p : list(profiles)) if (p.optLong("groupId") == groupId) ids.add(p.optLong("id"));
        removeProfiles(ids);
        importClash(find(groups, groupId), Map.of(), new JSONObject());
        groups = without(groups, Set.of(groupId));
        if (meta.optLong("currentGroupId") == groupId) put(meta, "currentGroupId", groups.optJSONObject(0).optLong("id"));
        save();
    }

    /** The group's own DNS (GroupDns {remote, resolver}); both empty clears it. */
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
        groups = reorder(groups, g -> true, byIndex(longs(ids)));
        save();
    }

    @Implementation
    protected static synchronized void reorderProfiles(long groupId, String ids) {
        profiles = reorder(profiles, p -> p.optLong("groupId") == groupId, byIndex(longs(ids)));
        save();
    }

    static Comparator<JSONObject> byIndex(List<Long> ids) {
        return Comparator.comparingInt(o -> ids.contains(o.optLong("id")) ? ids.indexOf(o.optLong("id")) : Integer.MAX_VALUE);
    }

    /** Sorts the entries that pass [mine] among themselves, leaving the others where they are. */
    static JSONArray reorder(JSONArray a, Predicate<JSONObject> mine, Comparator<JSONObject> order) {
        List<JSONObject> all = list(a), sorted = new ArrayList<>(all);
        sorted.removeIf(mine.negate());
        sorted.sort(order);
        JSONArray out = new JSONArray();
        int k = 0;
        for (JSONObject o : all) out.put(mine.test(o) ? sorted.get(k++) : o);
        return out;
    }

    /** Keeps the sort choice on the group and sorts its nodes by name, latency or speed ("" keeps the order). */
    @Implementation
    protected static synchronized void sortGroup(long groupId, String field, String order) {
        JSONObject g = need(groups, groupId, "分组");
        put(g, "sortBy", field);
        put(g, "sortDir", order);
        if (!field.isEmpty() && !order.isEmpty()) {
            Comparator<JSONObject> c = field.equals("latency")
                ? Comparator.comparingInt(p -> p.optInt("latency") > 0 ? p.optInt("latency") : Integer.MAX_VALUE)
                : field.equals("speed") ? Comparator.comparingLong(p -> -p.optLong("speed"))
                : Comparator.comparing(p -> p.optString("name").toLowerCase(Locale.ROOT));
            profiles = reorder(profiles, p -> p.optLong("groupId") == groupId, order.equals("desc") ? c.reversed() : c);
        }
        save();
    }

    /** The order after a latency test: "latency" sorts the group by latency, "default" puts back the order the nodes came in. */
    @Implementation
    protected static synchronized void sortAfterTest(long groupId, String mode) {
        if (mode.equals("latency")) sortGroup(groupId, "latency", "asc");
        if (mode.equals("default")) {
            profiles = reorder(profiles, p -> p.optLong("groupId") == groupId, Comparator.comparingLong(p -> p.optLong("id")));
            save();
        }
    }

    /** Saves a Profile (id 0 = new; group 0 = the current one) and returns it as stored. */
    @Implementation
    protected static synchronized String saveProfile(String json) {
        JSONObject p = obj(json);
        if (p.optLong("groupId") == 0) put(p, "groupId", meta.optLong("currentGroupId"));
        need(groups, p.optLong("groupId"), "分组");
        put(p, "region", region(p.optString("name")));
        profiles = upsert(profiles, p);
        save();
        return view(p).toString();
    }

    /** Saves a chain from ChainInput {id, groupId, name, chain: [node ids]} and returns its Profile. */
    @Implementation
    protected static synchronized String saveChain(String json) {
        JSONObject in = obj(json);
        List<Long> hops = longs(in.optJSONArray("chain"));
        if (hops.size() < 2) throw new IllegalArgumentException("代理链至少要两个节点");
        for (long id : hops) need(profiles, id, "节点");
        JSONObject p = in.optLong("id") == 0 ? new JSONObject() : need(profiles, in.optLong("id"), "代理链");
        merge(p, obj("id", in.optLong("id"), "groupId", in.optLong("groupId") == 0 ? meta.optLong("currentGroupId")
            : in.optLong("groupId"), "name", in.optString("name"), "type", "chain", "chain", new JSONArray(hops)));
        profiles = upsert(profiles, p);
        save();
        return view(p).toString();
    }

    /** Replaces the entry with o's id, or appends o (under a new id when it has none). */
    static JSONArray upsert(JSONArray a, JSONObject o) {
        if (o.optLong("id") == 0) put(o, "id", newId());
        JSONArray out = new JSONArray();
        boolean found = false;
        for (JSONObject x : list(a)) {
            found |= x.optLong("id") == o.optLong("id");
            out.put(x.optLong("id") == o.optLong("id") ? o : x);
        }
        return found ? out : out.put(o);
    }

    /** Clears the latency and/or speed results of the given nodes; returns how many there were. */
    @Implementation
    protected static synchronized int clearResults(String ids, boolean latency, boolean speed) {
        int n = 0;
        for (long id : longs(ids)) {
            JSONObject p = find(profiles, id);
            if (p == null) continue;
            if (latency) for (String k : List.of("latency", "latencyError", "testedAt", "latencyKind")) p.remove(k);
            if (speed) for (String k : List.of("speed", "speedError", "speedAt")) p.remove(k);
            n++;
        }
        save();
        return n;
    }

    /** Stores one latency result (ms > 0 = answered) on a node. */
    public static synchronized void latency(long id, int ms, String error, String kind) {
        result(id, "latency", ms, "latencyError", error, "latencyKind", kind, "testedAt", System.currentTimeMillis() / 1000);
    }

    /** Stores result fields (key, value, ...) on a node. */
    public static synchronized void result(long id, Object... kv) {
        JSONObject p = find(profiles, id);
        if (p == null) return;
        merge(p, obj(kv));
        save();
    }

    /** [DupSet] {keep, drop, running}: nodes of one type on the same host and port; the selected one is kept. */
    @Implementation
    protected static synchronized String findDuplicates() {
        Map<String, List<JSONObject>> by = new LinkedHashMap<>();
        for (JSONObject p : list(profiles)) {
            JSONObject o = p.optJSONObject("outbound");
            if (o == null || o.optString("server").isEmpty()) continue;
            by.computeIfAbsent(p.optString("type") + "|" + o.optString("server").toLowerCase(Locale.ROOT) + "|"
                + o.optInt("server_port"), k -> new ArrayList<>()).add(p);
        }
        JSONArray out = new JSONArray();
        long sel = meta.optLong("selectedId");
        for (List<JSONObject> set : by.values()) {
            if (set.size() < 2) continue;
            JSONObject keep = set.stream().filter(p -> p.optLong("id") == sel).findFirst().orElse(set.get(0));
            JSONArray drop = new JSONArray();
            for (JSONObject p : set) if (p != keep) drop.put(p);
            out.put(obj("keep", keep, "drop", drop, "running", keep.optLong("id") == sel));
        }
        return out.toString();
    }

    @Implementation
    protected static synchronized long deleteDuplicates() {
        List<Long> drop = new ArrayList<>();
        for (JSONObject set : list(arr(findDuplicates()))) for (JSONObject p : list(set.optJSONArray("drop"))) drop.add(p.optLong("id"));
        removeProfiles(drop);
        save();
        return drop.size();
    }

    // ---- share links ----

    /** Imports the share links in [text] (one a line) into [groupId] (0 = the current group); throws when there is none. */
    @Implementation
    protected static synchronized String importText(String text, long groupId) {
        if (groupId == 0) groupId = meta.optLong("currentGroupId");
        need(groups, groupId, "分组");
        List<JSONObject> nodes = parseLinks(text);
        if (nodes.isEmpty()) throw new IllegalArgumentException("没有找到可导入的节点链接");
        for (JSONObject p : nodes) profiles = upsert(profiles, put(p, "groupId", groupId));
        save();
        return "导入了 " + nodes.size() + " 个节点";
    }

    /** The profiles of the lines that are share links; a malformed link is skipped. */
    static List<JSONObject> parseLinks(String text) {
        List<JSONObject> out = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            line = line.trim();
            int s = line.indexOf("://");
            String scheme = s > 0 ? line.substring(0, s).toLowerCase(Locale.ROOT) : "";
            if (!SCHEMES.containsKey(scheme)) continue;
            try {
                out.add(parseLink(scheme, line.substring(s + 3)));
            } catch (RuntimeException ignored) {
                // not a link this core can read
            }
        }
        return out;
    }

    /** One link (after "scheme://") as Profile {name, type, outbound, region}; outbound is the engine's. */
    static JSONObject parseLink(String scheme, String rest) {
        String type = SCHEMES.get(scheme), name = "";
        Map<String, String> q = new HashMap<>();
        int cut = rest.indexOf('#');
        if (cut >= 0) {
            name = decode(rest.substring(cut + 1));
            rest = rest.substring(0, cut);
        }
        JSONObject o;
        if (type.equals("vmess")) {
            JSONObject v = obj(unbase64(rest));
            if (name.isEmpty()) name = v.optString("ps");
            o = obj("type", type, "server", v.optString("add"), "server_port", Integer.parseInt(v.optString("port")),
                "uuid", v.optString("id"), "alter_id", v.optInt("aid"), "security", v.optString("scy", "auto"));
            for (String[] k : new String[][]{{"security", "tls"}, {"sni", "sni"}, {"type", "net"}, {"host", "host"}, {"path", "path"}}) {
                q.put(k[0], v.optString(k[1]));
            }
        } else {
            cut = rest.indexOf('?');
            if (cut >= 0) {
                for (String kv : rest.substring(cut + 1).split("&")) {
                    int e = kv.indexOf('=');
                    if (e > 0) q.put(kv.substring(0, e), decode(kv.substring(e + 1)));
                }
                rest = rest.substring(0, cut);
            }
            rest = rest.replaceFirst("/$", "");
            int at = rest.lastIndexOf('@');
            String user = at >= 0 ? rest.substring(0, at) : "", hostPort = rest.substring(at + 1);
            if (type.equals("shadowsocks") && at < 0) { // the old form: all of method:password@host:port in base64
                String all = unbase64(rest);
                user = all.substring(0, all.lastIndexOf('@'));
                hostPort = all.substring(all.lastIndexOf('@') + 1);
            } else if (type.equals("shadowsocks") && !decode(user).contains(":")) {
                user = unbase64(user);
            }
            user = decode(user);
            int colon = hostPort.lastIndexOf(':'), uc = user.indexOf(':');
            String u1 = uc >= 0 ? user.substring(0, uc) : user, u2 = uc >= 0 ? user.substring(uc + 1) : "";
            o = obj("type", type, "server", hostPort.substring(0, colon).replaceAll("[\\[\\]]", ""),
                "server_port", Integer.parseInt(hostPort.substring(colon + 1)));
            switch (type) {
                case "shadowsocks" -> merge(o, obj("method", u1, "password", u2));
                case "vless" -> merge(o, obj("uuid", user, "flow", q.get("flow")));
                case "tuic" -> merge(o, obj("uuid", u1, "password", u2, "congestion_control", q.get("congestion_control")));
                case "socks", "http" -> merge(o, u1.isEmpty() ? new JSONObject() : obj("username", u1, "password", u2));
                default -> put(o, "password", user);
            }
        }
        return node(type, name, o, q, scheme.equals("https"));
    }

    /** A Profile {name, type, outbound, region} from an outbound and a link's query [q] (security, sni, type, ...); [https] forces TLS. */
    static JSONObject node(String type, String name, JSONObject o, Map<String, String> q, boolean https) {
        if (q.containsKey("obfs")) put(o, "obfs", obj("type", q.get("obfs"), "password", q.getOrDefault("obfs-password", "")));
        String sec = q.getOrDefault("security", "");
        if (sec.equals("tls") || sec.equals("reality") || https || TLS_BY_DEFAULT.contains(type) && !sec.equals("none")) {
            JSONObject tls = obj("enabled", true, "server_name", q.getOrDefault("sni", q.get("peer")),
                "insecure", "1".equals(q.get("insecure")) || "1".equals(q.get("allowInsecure")) ? true : null);
            if (q.containsKey("alpn")) put(tls, "alpn", new JSONArray(Arrays.asList(q.get("alpn").split(","))));
            if (sec.equals("reality")) put(tls, "reality", obj("enabled", true, "public_key", q.get("pbk"), "short_id", q.get("sid")));
            put(o, "tls", tls);
        }
        String net = q.getOrDefault("type", "");
        if (net.equals("ws")) {
            put(o, "transport", obj("type", "ws", "path", q.getOrDefault("path", "/"),
                "headers", q.getOrDefault("host", "").isEmpty() ? null : obj("Host", q.get("host"))));
        } else if (net.equals("grpc")) {
            put(o, "transport", obj("type", "grpc", "service_name", q.getOrDefault("serviceName", "")));
        }
        if (name.isEmpty()) name = o.optString("server") + ":" + o.optInt("server_port");
        return obj("name", name, "type", type, "outbound", o, "region", region(name));
    }

    /** Share links of the given nodes, one a line (chains have none). */
    @Implementation
    protected static synchronized String exportLinks(String ids) {
        List<String> out = new ArrayList<>();
        for (long id : longs(ids)) {
            JSONObject p = find(profiles, id);
            if (p != null && p.optJSONObject("outbound") != null && !p.optString("type").equals("chain")) out.add(link(p));
        }
        return String.join("\n", out);
    }

    /** The share link parseLink reads back to the same outbound. */
    static String link(JSONObject p) {
        JSONObject o = p.optJSONObject("outbound"), tls = o.optJSONObject("tls"), tr = o.optJSONObject("transport");
        String type = p.optString("type"), host = o.optString("server");
        if (type.equals("vmess")) {
            JSONObject v = obj("v", "2", "ps", p.optString("name"), "add", host, "port", String.valueOf(o.optInt("server_port")),
                "id", o.optString("uuid"), "aid", o.optInt("alter_id"), "scy", o.optString("security", "auto"),
                "net", tr == null ? "tcp" : tr.optString("type"), "path", tr == null ? null : tr.optString("path"),
                "tls", tls == null ? "" : "tls", "sni", tls == null ? null : tls.optString("server_name"));
            return "vmess://" + Base64.getEncoder().encodeToString(v.toString().getBytes(UTF_8));
        }
        String pw = encode(o.optString("password")), user = switch (type) {
            case "shadowsocks" -> Base64.getUrlEncoder().withoutPadding().encodeToString(
                (o.optString("method") + ":" + o.optString("password")).getBytes(UTF_8));
            case "vless" -> encode(o.optString("uuid"));
            case "tuic" -> encode(o.optString("uuid")) + ":" + pw;
            case "socks", "http" -> o.has("username") ? encode(o.optString("username")) + ":" + pw : "";
            default -> pw;
        };
        List<String> q = new ArrayList<>();
        if (o.has("flow")) q.add("flow=" + encode(o.optString("flow")));
        if (tls != null) {
            JSONObject r = tls.optJSONObject("reality");
            q.add("security=" + (r != null ? "reality" : "tls"));
            if (tls.has("server_name")) q.add("sni=" + encode(tls.optString("server_name")));
            if (tls.optBoolean("insecure")) q.add("insecure=1");
            if (r != null) q.add("pbk=" + encode(r.optString("public_key")) + "&sid=" + encode(r.optString("short_id")));
        } else if (TLS_BY_DEFAULT.contains(type)) {
            q.add("security=none");
        }
        if (tr != null) {
            q.add("type=" + tr.optString("type"));
            if (tr.has("path")) q.add("path=" + encode(tr.optString("path")));
            if (tr.has("service_name")) q.add("serviceName=" + encode(tr.optString("service_name")));
        }
        return (type.equals("shadowsocks") ? "ss" : type) + "://" + (user.isEmpty() ? "" : user + "@")
            + (host.contains(":") ? "[" + host + "]" : host) + ":" + o.optInt("server_port")
            + (q.isEmpty() ? "" : "?" + String.join("&", q)) + "#" + encode(p.optString("name"));
    }

    /**
     * Classified {kind: "links" | "url" | "none", url, name, count, likelyProxy} of pasted text. A lone
     * http(s) address without a "#name" is a subscription's, not an http proxy's share link.
     */
    @Implementation
    protected static String classify(String text) {
        int links = parseLinks(text).size();
        String t = text.trim(), lower = t.toLowerCase(Locale.ROOT);
        if (links > 0 && !t.matches("(?i)https?://[^\\s#]+")) return obj("kind", "links", "count", links, "likelyProxy", true).toString();
        if (!t.matches("(?i)https?://\\S+")) return obj("kind", "none").toString();
        return obj("kind", "url", "url", t, "name", String.valueOf(uri(t).getHost()), "count", 1,
            "likelyProxy", lower.contains("sub") || lower.contains("token=") || lower.contains("clash")).toString();
    }

    /** The region code of a flag emoji or a place word in the name; "" when there is none. */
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
                boolean code = r[i].matches("[A-Z]{2,3}");
                if (code ? name.matches(".*\\b" + r[i] + "\\b.*") : name.toLowerCase(Locale.ROOT).contains(r[i].toLowerCase(Locale.ROOT))) {
                    return r[0];
                }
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

    /** {code: [words]}: the words each region is known by. */
    @Implementation
    protected static String placeWords() {
        JSONObject out = new JSONObject();
        for (String[] r : REGIONS) put(out, r[0], new JSONArray(Arrays.asList(r).subList(1, r.length)));
        return out.toString();
    }

    // ---- subscriptions ----

    /** Fetches [url] (through [options], a proxy URL, when given) and imports its nodes into a new group. */
    @Implementation
    protected static String addSubscription(String name, String url, String options) {
        Fetched f = fetch(url, options);
        List<JSONObject> nodes = subscriptionNodes(f.body());
        synchronized (ShadowNbcore.class) {
            String n = name.trim().isEmpty() ? suggest(url, f) : name.trim();
            JSONObject g = obj("id", newId(), "name", n, "url", url.trim());
            groups.put(g);
            put(meta, "currentGroupId", g.optLong("id"));
            fill(g, nodes, f);
            return "「" + n + "」导入了 " + nodes.size() + " 个节点";
        }
    }

    /** SubscriptionAdd {message, needName, suggest}: without a name it only asks for one. */
    @Implementation
    protected static String addSubscriptionAuto(String name, String url, String options) {
        if (!name.trim().isEmpty()) return obj("message", addSubscription(name, url, options)).toString();
        Fetched f = fetch(url, options);
        subscriptionNodes(f.body());
        return obj("needName", true, "suggest", suggest(url, f)).toString();
    }

    /** Refetches a subscription; a node keeps its id (and the selection) while its name stays. */
    @Implementation
    protected static String updateSubscription(long subscriptionId, String options) {
        String url;
        synchronized (ShadowNbcore.class) {
            url = need(groups, subscriptionId, "订阅").optString("url");
        }
        if (url.isEmpty()) throw new IllegalArgumentException("这个分组不是订阅");
        Fetched f = fetch(url, options);
        List<JSONObject> nodes = subscriptionNodes(f.body());
        synchronized (ShadowNbcore.class) {
            JSONObject g = need(groups, subscriptionId, "订阅");
            Map<String, Long> old = new HashMap<>();
            for (JSONObject p : list(profiles)) if (p.optLong("groupId") == subscriptionId) old.put(p.optString("name"), p.optLong("id"));
            for (JSONObject p : nodes) if (old.containsKey(p.optString("name"))) put(p, "id", old.remove(p.optString("name")));
            removeProfiles(new ArrayList<>(old.values()));
            fill(g, nodes, f);
            return "「" + g.optString("name") + "」更新了 " + nodes.size() + " 个节点";
        }
    }

    /**
     * Stores a subscription's nodes and its subscription-userinfo header (upload=; download=; total=; expire=) as SubUsage.
     * A Clash body is kept for the review, its DNS given as the suggested one, and the parts chosen before are brought in again.
     */
    static void fill(JSONObject g, List<JSONObject> nodes, Fetched f) {
        for (JSONObject p : nodes) profiles = upsert(profiles, put(p, "groupId", g.optLong("id")));
        Map<?, ?> yaml = clash(f.body());
        if (yaml != null) {
            write("clash/" + g.optLong("id") + ".yaml", f.body());
            put(g, "suggestedDns", subDns(yaml));
            if (g.optJSONObject("clash") != null) importClash(g, yaml, g.optJSONObject("clash"));
        }
        long now = System.currentTimeMillis() / 1000;
        put(g, "updatedAt", now);
        String info = f.header("subscription-userinfo");
        if (!info.isEmpty()) {
            JSONObject u = new JSONObject();
            for (String kv : info.split(";")) {
                String[] p = kv.trim().split("=");
                if (p.length == 2) put(u, p[0].trim(), Long.parseLong(p[1].trim()));
            }
            merge(g, obj("usage", u, "usageAt", now));
        }
        save();
    }

    /** The nodes of a subscription body: share-link lines, plain or base64, or the proxies of Clash YAML. */
    static List<JSONObject> subscriptionNodes(String body) {
        List<JSONObject> nodes = parseLinks(body);
        try {
            if (nodes.isEmpty()) nodes = parseLinks(unbase64(body));
        } catch (IllegalArgumentException notBase64) {
            // neither share links nor base64 of them
        }
        Map<?, ?> yaml = nodes.isEmpty() ? clash(body) : null;
        for (Object p : yaml == null ? List.of() : seq(yaml.get("proxies"))) {
            try {
                JSONObject n = clashNode(map(p));
                if (n != null) nodes.add(n);
            } catch (RuntimeException ignored) {
                // not a proxy this core can read
            }
        }
        if (nodes.isEmpty()) throw new IllegalArgumentException("订阅里没有找到节点");
        return nodes;
    }

    /** A subscription's name: its profile-title header, the file name it is served as, or its host. */
    static String suggest(String url, Fetched f) {
        String title = f.header("profile-title");
        if (title.startsWith("base64:")) title = unbase64(title.substring(7));
        Matcher file = Pattern.compile("filename\\*?=(UTF-8'')?\"?([^\";]+)").matcher(f.header("content-disposition"));
        return !title.isEmpty() ? title : file.find() ? decode(file.group(2)) : String.valueOf(uri(url).getHost());
    }

    // ---- Clash subscriptions ----

    /** Clash rule type → the rule kind it becomes; other types (MATCH, RULE-SET, ...) can't be converted. */
    static final Map<String, String> CLASH_RULES = Map.ofEntries(Map.entry("DOMAIN-SUFFIX", "suffix"), Map.entry("DOMAIN", "domain"),
        Map.entry("DOMAIN-KEYWORD", "keyword"), Map.entry("DOMAIN-REGEX", "regex"), Map.entry("IP-CIDR", "cidr"),
        Map.entry("IP-CIDR6", "cidr"), Map.entry("SRC-IP-CIDR", "srcip"), Map.entry("DST-PORT", "port"),
        Map.entry("PROCESS-NAME", "process"), Map.entry("GEOSITE", "geosite"), Map.entry("GEOIP", "geoip"));

    /** The top level of [body] when it is Clash YAML (it has a "proxies" list), else null. */
    static Map<?, ?> clash(String body) {
        try {
            return new Yaml().load(body) instanceof Map<?, ?> m && m.get("proxies") instanceof List ? m : null;
        } catch (RuntimeException notYaml) {
            return null;
        }
    }

    static Map<?, ?> map(Object o) {
        return o instanceof Map<?, ?> m ? m : Map.of();
    }

    static List<?> seq(Object o) {
        return o instanceof List<?> l ? l : o == null ? List.of() : List.of(o);
    }

    static String str(Map<?, ?> m, String k) {
        return m.get(k) == null ? "" : String.valueOf(m.get(k));
    }

    /** A Clash "proxies" entry as the Profile its share link gives; null for a type the link reader doesn't know. */
    static JSONObject clashNode(Map<?, ?> m) {
        String type = SCHEMES.get(str(m, "type"));
        if (type == null) return null;
        Map<String, String> q = new HashMap<>();
        Map<?, ?> reality = map(m.get("reality-opts")), ws = map(m.get("ws-opts"));
        if (!reality.isEmpty()) q.putAll(Map.of("security", "reality", "pbk", str(reality, "public-key"), "sid", str(reality, "short-id")));
        else if (m.get("tls") instanceof Boolean tls) q.put("security", tls ? "tls" : "none");
        for (String[] k : new String[][]{{"sni", "servername"}, {"sni", "sni"}, {"type", "network"}, {"flow", "flow"}, {"obfs", "obfs"},
            {"obfs-password", "obfs-password"}, {"congestion_control", "congestion-controller"}}) {
            if (m.containsKey(k[1])) q.put(k[0], str(m, k[1]));
        }
        if (Boolean.TRUE.equals(m.get("skip-cert-verify"))) q.put("insecure", "1");
        if (m.get("alpn") != null) q.put("alpn", String.join(",", seq(m.get("alpn")).stream().map(String::valueOf).toList()));
        if (!ws.isEmpty()) q.putAll(Map.of("path", str(ws, "path"), "host", str(map(ws.get("headers")), "Host")));
        if (m.get("grpc-opts") != null) q.put("serviceName", str(map(m.get("grpc-opts")), "grpc-service-name"));
        JSONObject o = obj("type", type, "server", str(m, "server"), "server_port", Integer.parseInt(str(m, "port")));
        String pw = str(m, "password");
        switch (type) {
            case "shadowsocks" -> merge(o, obj("method", str(m, "cipher"), "password", pw));
            case "vmess" -> merge(o, obj("uuid", str(m, "uuid"), "alter_id", m.get("alterId") instanceof Number n ? n.intValue() : 0,
                "security", str(m, "cipher").isEmpty() ? "auto" : str(m, "cipher")));
            case "vless" -> merge(o, obj("uuid", str(m, "uuid"), "flow", q.get("flow")));
            case "tuic" -> merge(o, obj("uuid", str(m, "uuid"), "password", pw, "congestion_control", q.get("congestion_control")));
            case "socks", "http" -> merge(o, m.containsKey("username") ? obj("username", str(m, "username"), "password", pw) : new JSONObject());
            default -> put(o, "password", pw);
        }
        return node(type, str(m, "name"), o, q, false);
    }

    /** The Clash YAML kept for a subscription, fetched again first when [full]; null when it is not Clash. */
    static Map<?, ?> clashOf(long subscriptionId, boolean full, String proxy) {
        String url;
        synchronized (ShadowNbcore.class) {
            url = need(groups, subscriptionId, "订阅").optString("url");
        }
        String body = full && !url.isEmpty() ? fetch(url, proxy).body() : null;
        synchronized (ShadowNbcore.class) {
            if (body != null && clash(body) != null) write("clash/" + subscriptionId + ".yaml", body);
            return clash(read("clash/" + subscriptionId + ".yaml", ""));
        }
    }

    /** Node name → id of a subscription's nodes. */
    static Map<String, Long> nodeIds(long groupId) {
        Map<String, Long> out = new LinkedHashMap<>();
        for (JSONObject p : list(profiles)) if (p.optLong("groupId") == groupId) out.putIfAbsent(p.optString("name"), p.optLong("id"));
        return out;
    }

    /** The proxy-groups that hold some of [nodeIds]' nodes, as Policy {name, mode, members}. */
    static List<JSONObject> clashGroups(Map<?, ?> yaml, Map<String, Long> nodeIds) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : seq(yaml.get("proxy-groups"))) {
            Map<?, ?> pg = map(o);
            List<Long> members = new ArrayList<>();
            for (Object n : seq(pg.get("proxies"))) if (nodeIds.containsKey(String.valueOf(n))) members.add(nodeIds.get(String.valueOf(n)));
            String type = str(pg, "type");
            if (!members.isEmpty()) {
                out.add(obj("name", str(pg, "name"), "mode", type.equals("select") ? "select" : type.equals("fallback") ? "fallback" : "auto",
                    "members", new JSONArray(members)));
            }
        }
        return out;
    }

    /** The rules that convert, each {kind, value, target}. */
    static List<String[]> clashRules(Map<?, ?> yaml) {
        List<String[]> out = new ArrayList<>();
        for (Object o : seq(yaml.get("rules"))) {
            String[] f = String.valueOf(o).split(",");
            if (f.length >= 3 && CLASH_RULES.containsKey(f[0].trim())) out.add(new String[] {CLASH_RULES.get(f[0].trim()), f[1].trim(), f[2].trim()});
        }
        return out;
    }

    /** DnsOverride entries: nameserver-policy domains with their server, and hosts with their fixed addresses. */
    static List<JSONObject> clashDns(Map<?, ?> yaml) {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<?, ?> e : map(map(yaml.get("dns")).get("nameserver-policy")).entrySet()) {
            String key = String.valueOf(e.getKey()), server = seq(e.getValue()).isEmpty() ? "" : String.valueOf(seq(e.getValue()).get(0));
            if (key.contains(":") || server.isEmpty()) continue; // geosite: and rule-set: name lists this core doesn't hold
            List<String> domains = new ArrayList<>();
            for (String d : key.split(",")) domains.add(d.trim().replaceFirst("^[+*]\\.", ""));
            out.add(obj("domains", new JSONArray(domains), "server", server));
        }
        for (Map.Entry<?, ?> e : map(yaml.get("hosts")).entrySet()) {
            out.add(obj("domains", new JSONArray(List.of(String.valueOf(e.getKey()).replaceFirst("^[+*]\\.", ""))),
                "ips", new JSONArray(seq(e.getValue()).stream().map(String::valueOf).toList())));
        }
        return out;
    }

    /** GroupDns {remote, resolver}: the YAML's nameserver, and the one it resolves node addresses with; null when neither. */
    static JSONObject subDns(Map<?, ?> yaml) {
        Map<?, ?> dns = map(yaml.get("dns"));
        List<?> remote = seq(dns.get("nameserver")), resolver = seq(dns.get("proxy-server-nameserver"));
        if (remote.isEmpty() && resolver.isEmpty()) return null;
        return obj("remote", remote.isEmpty() ? "" : String.valueOf(remote.get(0)), "resolver", resolver.isEmpty() ? "" : String.valueOf(resolver.get(0)));
    }

    /** ClashInfo {nodes, preview, current} of a Clash subscription; "" for any other. */
    @Implementation
    protected static String clashPreview(long subscriptionId, boolean full, String options) {
        Map<?, ?> yaml = clashOf(subscriptionId, full, options);
        if (yaml == null) return "";
        synchronized (ShadowNbcore.class) {
            Map<String, Long> nodeIds = nodeIds(subscriptionId);
            List<String[]> rules = clashRules(yaml);
            long nodes = list(profiles).stream().filter(p -> p.optLong("groupId") == subscriptionId).count();
            return obj("nodes", nodes, "preview", obj("groups", new JSONArray(clashGroups(yaml, nodeIds).stream().map(g -> g.optString("name")).toList()),
                "rules", rules.size(), "ruleTotal", seq(yaml.get("rules")).size(), "sets", rules.stream().map(r -> r[2]).distinct().count(),
                "dns", clashDns(yaml).size(), "subDns", subDns(yaml)), "current", need(groups, subscriptionId, "订阅").optJSONObject("clash")).toString();
        }
    }

    /** Brings in the parts ClashImport [config] chooses; the summary ("" for nodes only). */
    @Implementation
    protected static String applyClash(long subscriptionId, String config, String options) {
        Map<?, ?> yaml = clashOf(subscriptionId, false, options);
        if (yaml == null) throw new IllegalStateException("这个订阅不是 Clash 格式，没有分组和规则可以导入");
        synchronized (ShadowNbcore.class) {
            String done = importClash(need(groups, subscriptionId, "订阅"), yaml, obj(config));
            save();
            return done;
        }
    }

    /**
     * Replaces what subscription [g] brought in before (policies, rules and DNS overrides marked "from" it) with the
     * parts [choice] names: groups as policies (a policy keeps its id by name), rules as one rule set per target,
     * DNS as overrides, and its own resolver/remote as the subscription's DNS. The choice is kept as "clash".
     */
    static String importClash(JSONObject g, Map<?, ?> yaml, JSONObject choice) {
        long sub = g.optLong("id");
        Map<String, Long> nodeIds = nodeIds(sub), old = new HashMap<>(), made = new HashMap<>();
        Set<Long> mine = new HashSet<>();
        for (JSONObject pol : list(policies)) {
            if (pol.optLong("from") == sub) {
                old.put(pol.optString("name"), pol.optLong("id"));
                mine.add(pol.optLong("id"));
            }
        }
        policies = without(policies, mine);
        List<String> done = new ArrayList<>();
        if (choice.optBoolean("groups")) {
            for (JSONObject pol : clashGroups(yaml, nodeIds)) {
                long id = old.containsKey(pol.optString("name")) ? old.get(pol.optString("name")) : newId();
                policies.put(merge(pol, obj("id", id, "match", "members", "groupId", sub, "from", sub)));
                made.put(pol.optString("name"), id);
            }
            done.add(made.size() + " 个分组代理");
        }
        JSONArray rules = new JSONArray();
        for (JSONObject r : rules()) if (r.optLong("from") != sub) rules.put(r);
        if (choice.optBoolean("rules")) {
            Map<String, Map<String, List<String>>> sets = new LinkedHashMap<>();
            List<String[]> converted = clashRules(yaml);
            for (String[] r : converted) sets.computeIfAbsent(r[2], t -> new LinkedHashMap<>()).computeIfAbsent(r[0], k -> new ArrayList<>()).add(r[1]);
            for (Map.Entry<String, Map<String, List<String>>> set : sets.entrySet()) {
                String t = set.getKey(), target = t.equals("DIRECT") ? "direct" : t.startsWith("REJECT") ? "block"
                    : made.containsKey(t) ? "policy:" + made.get(t) : nodeIds.containsKey(t) ? "node:" + nodeIds.get(t) : "proxy";
                JSONArray its = new JSONArray();
                set.getValue().forEach((kind, values) -> its.put(obj("kind", kind, "values", new JSONArray(values))));
                rules.put(obj("kind", "set", "name", g.optString("name") + " · " + t, "items", its, "target", target, "from", sub));
            }
            done.add(converted.size() + " 条规则（" + sets.size() + " 个规则集）");
        }
        put(settings, "rules", rules);
        JSONArray dns = new JSONArray();
        for (JSONObject o : list((JSONArray) setting("dnsOverrides"))) if (o.optLong("from") != sub) dns.put(o);
        if (choice.optBoolean("dns")) {
            List<JSONObject> entries = clashDns(yaml);
            for (JSONObject o : entries) dns.put(put(o, "from", sub));
            done.add(entries.size() + " 条 DNS 复写");
        }
        put(settings, "dnsOverrides", dns);
        JSONObject sd = subDns(yaml), gd = g.optJSONObject("dns") == null ? obj("remote", "", "resolver", "") : g.optJSONObject("dns");
        if (sd != null && choice.optBoolean("subDns")) put(gd, "resolver", sd.optString("resolver"));
        if (sd != null && choice.optBoolean("subRemote")) put(gd, "remote", sd.optString("remote"));
        if (!gd.optString("remote").isEmpty() || !gd.optString("resolver").isEmpty()) put(g, "dns", gd);
        put(g, "clash", choice);
        return done.isEmpty() ? "" : "导入了 " + String.join("、", done);
    }

    /**
     * Registers a WARP account locally (the provider's sign-up service is not rebuilt): a WireGuard node with a new
     * X25519 key pair, the addresses such an account gets, and the endpoint -Dnextbox.warp ("host:port") names, in a
     * "WARP" group. [proxy] would carry the sign-up request, and nothing is sent.
     */
    @Implementation
    protected static String addWarp(String proxy) {
        String endpoint = System.getProperty("nextbox.warp", "");
        int colon = endpoint.lastIndexOf(':');
        if (colon <= 0) throw new IllegalStateException("没有设置 WARP 端点（nextbox.warp）");
        SecureRandom random = new SecureRandom();
        String v6 = String.format(Locale.ROOT, "2606:4700:110:%x:%x:%x:%x:%x/128", random.nextInt(0x10000), random.nextInt(0x10000),
            random.nextInt(0x10000), random.nextInt(0x10000), random.nextInt(0x10000));
        JSONObject o = obj("type", "wireguard", "server", endpoint.substring(0, colon), "server_port", Integer.parseInt(endpoint.substring(colon + 1)),
            "local_address", new JSONArray(List.of("172.16.0.2/32", v6)), "private_key", x25519(true), "peer_public_key", x25519(false), "mtu", 1280);
        synchronized (ShadowNbcore.class) {
            JSONObject g = list(groups).stream().filter(x -> x.optString("name").equals("WARP") && x.optString("url").isEmpty()).findFirst().orElse(null);
            if (g == null) groups.put(g = obj("id", newId(), "name", "WARP"));
            JSONObject p = obj("id", newId(), "groupId", g.optLong("id"), "name", "WARP", "type", "wireguard", "outbound", o, "region", "");
            profiles.put(p);
            save();
            return view(p).toString();
        }
    }

    /** A new X25519 key in WireGuard's form (the 32 raw bytes in base64): its private half, or the public half of another. */
    static String x25519(boolean privateHalf) {
        try {
            java.security.KeyPair k = KeyPairGenerator.getInstance("X25519").generateKeyPair();
            byte[] der = privateHalf ? k.getPrivate().getEncoded() : k.getPublic().getEncoded();
            return Base64.getEncoder().encodeToString(Arrays.copyOfRange(der, der.length - 32, der.length));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    record Fetched(String body, Map<String, List<String>> headers) {
        String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) if (name.equalsIgnoreCase(e.getKey())) return e.getValue().get(0);
            return "";
        }
    }

    /** GETs [url], through [proxy] ("http://host:port" or "socks5://host:port") when one is given. */
    static Fetched fetch(String url, String proxy) {
        try {
            Proxy via = proxy == null || proxy.isEmpty() ? Proxy.NO_PROXY : new Proxy(proxy.startsWith("socks") ? Proxy.Type.SOCKS
                : Proxy.Type.HTTP, new InetSocketAddress(uri(proxy).getHost(), uri(proxy).getPort()));
            HttpURLConnection c = (HttpURLConnection) new URL(url.trim()).openConnection(via);
            c.setConnectTimeout(intSetting("testTimeout") * 2);
            c.setReadTimeout(intSetting("testTimeout") * 2);
            if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                return new Fetched(new String(in.readAllBytes(), UTF_8), c.getHeaderFields());
            }
        } catch (IOException e) {
            throw new IllegalStateException("下载失败：" + e.getMessage(), e);
        }
    }

    // ---- policies ----

    /** A policy's nodes: by region ("country"), by any of its space-separated words ("keyword"), or its members. */
    static List<JSONObject> members(JSONObject pol) {
        List<JSONObject> out = new ArrayList<>();
        String match = pol.optString("match", "country"), country = pol.optString("country");
        List<String> kw = Arrays.asList(pol.optString("keyword").toLowerCase(Locale.ROOT).trim().split("\\s+"));
        List<Long> ids = longs(pol.optJSONArray("members"));
        for (JSONObject p : list(profiles)) {
            if (pol.optLong("groupId") != 0 && p.optLong("groupId") != pol.optLong("groupId")) continue;
            String name = p.optString("name").toLowerCase(Locale.ROOT);
            if (match.equals("country") ? !country.isEmpty() && country.equalsIgnoreCase(p.optString("region"))
                : match.equals("keyword") ? kw.stream().anyMatch(w -> !w.isEmpty() && name.contains(w))
                : ids.contains(p.optLong("id"))) {
                out.add(p);
            }
        }
        return out;
    }

    /** [PolicyNode] {id, name, type, latency, region} of a policy. */
    static JSONArray policyNodes(JSONObject pol) {
        JSONArray out = new JSONArray();
        for (JSONObject p : members(pol)) {
            out.put(obj("id", p.optLong("id"), "name", p.optString("name"), "type", p.optString("type"),
                "latency", p.optInt("latency"), "region", p.optString("region")));
        }
        return out;
    }

    /** [PolicyView]: each policy with its nodes and the number of rules that send traffic to it. */
    @Implementation
    protected static synchronized String policies() {
        JSONArray out = new JSONArray();
        for (JSONObject pol : list(policies)) out.put(merge(copy(pol), obj("nodes", policyNodes(pol), "rules", ruleUses(pol.optLong("id")))));
        return out.toString();
    }

    static int ruleUses(long policyId) {
        return (int) rules().stream().filter(r -> r.optString("target").equals("policy:" + policyId)).count();
    }

    /** [PolicyNode] that a policy (saved or not) takes. */
    @Implementation
    protected static synchronized String previewPolicy(String json) {
        return policyNodes(obj(json)).toString();
    }

    /** Saves a Policy (id 0 = new) and returns it as stored. */
    @Implementation
    protected static synchronized String savePolicy(String json) {
        JSONObject pol = obj(json);
        if (pol.optString("name").trim().isEmpty()) throw new IllegalArgumentException("分组代理名称不能为空");
        policies = upsert(policies, pol);
        save();
        return pol.toString();
    }

    @Implementation
    protected static synchronized void deletePolicy(long policyId) {
        need(policies, policyId, "分组代理");
        policies = without(policies, Set.of(policyId));
        if (meta.optLong("selectedPolicy") == policyId) put(meta, "selectedPolicy", 0L);
        save();
    }

    /** Whether the config uses the policy: it is selected, or a rule sends traffic to it. */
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
     * The member to use after a test ({"id": ms} and {"id": speed}): the fastest download when speeds
     * were measured, else the lowest latency; in fallback mode the first member that answered.
     * [current] stays when none answered.
     */
    @Implementation
    protected static synchronized long choosePolicyMember(long policyId, long current, String latencyJson, String sizesJson) {
        JSONObject pol = need(policies, policyId, "分组代理"), lat = obj(latencyJson), size = obj(sizesJson);
        long best = current;
        double bestScore = Double.MAX_VALUE;
        for (JSONObject p : members(pol)) {
            String k = String.valueOf(p.optLong("id"));
            if (lat.optLong(k, -1) <= 0) continue;
            if (pol.optString("mode").equals("fallback")) return p.optLong("id");
            double score = size.length() > 0 ? -size.optDouble(k, 0) : lat.optLong(k);
            if (score < bestScore) {
                bestScore = score;
                best = p.optLong("id");
            }
        }
        return best;
    }

    /** Id list: the [count] lowest latencies of {"id": ms} that answered, and [current] when it answered. */
    @Implementation
    protected static String speedCandidates(String latencyJson, long current, int count) {
        JSONObject lat = obj(latencyJson);
        List<Long> ids = new ArrayList<>();
        for (String k : keys(lat)) if (lat.optLong(k) > 0) ids.add(Long.parseLong(k));
        ids.sort(Comparator.comparingLong(id -> lat.optLong(String.valueOf(id))));
        List<Long> out = new ArrayList<>(ids.subList(0, Math.min(Math.max(count, 1), ids.size())));
        if (ids.contains(current) && !out.contains(current)) out.add(current);
        return join(out);
    }

    /** "seconds,MB": how long and how much a speed test takes at most per node, speedTestSeconds and speedTestMb (10 when unset). */
    @Implementation
    protected static synchronized String speedLimits() {
        return speedLimit("speedTestSeconds") + "," + speedLimit("speedTestMb");
    }

    public static synchronized int speedLimit(String key) {
        return intSetting(key) > 0 ? intSetting(key) : 10;
    }

    /** The speed test's download: speedTestUrl, else the default address -Dnextbox.speedUrl gives ("" when neither). */
    public static synchronized String speedUrl() {
        return strSetting("speedTestUrl").isEmpty() ? System.getProperty("nextbox.speedUrl", "") : strSetting("speedTestUrl");
    }

    /** The services the unlock check knows, key → name; each is checked at -Dnextbox.unlockUrl followed by its key. */
    public static final String[][] UNLOCK_SERVICES = {{"netflix", "Netflix"}, {"youtube", "YouTube Premium"}, {"chatgpt", "ChatGPT"}};

    @Implementation
    protected static String unlockServices() {
        JSONObject out = new JSONObject();
        for (String[] service : UNLOCK_SERVICES) put(out, service[0], service[1]);
        return out.toString();
    }

    // ---- engine config ----

    /**
     * A sing-box style config from the stored settings and the selection: log, dns, one inbound (tun
     * when tunEnabled, else mixed on mixedPort), the selected node as "proxy" with a selector "select"
     * over its group (or the selected policy's group), direct and block, and the route of the route
     * mode. [options] is {"fakeIP", "findProcess", "logLevel"}; the platform changes nothing here.
     */
    @Implementation
    protected static synchronized String buildConfig(String options, String platform) {
        JSONObject opt = obj(options == null || options.isEmpty() ? "{}" : options);
        String mode = strSetting("routeMode"), proxy;
        Outbounds ob = new Outbounds();
        JSONObject pol = find(policies, meta.optLong("selectedPolicy")), sel = find(profiles, meta.optLong("selectedId"));
        if (pol != null) {
            proxy = ob.policy(pol);
        } else if (sel != null && ob.node(sel, "proxy") != null) {
            List<String> members = new ArrayList<>(List.of("proxy"));
            for (JSONObject p : list(profiles)) {
                String tag = p.optLong("groupId") == sel.optLong("groupId") && p != sel ? ob.node(p, null) : null;
                if (tag != null) members.add(tag);
            }
            ob.add(obj("type", "selector", "tag", "select", "outbounds", new JSONArray(members), "default", "proxy"));
            proxy = "select";
        } else if (mode.equals("direct")) {
            proxy = "direct";
        } else {
            throw new IllegalStateException(sel == null ? "还没有选中节点" : "选中的节点不能用：" + sel.optString("name"));
        }
        ob.add(obj("type", "direct", "tag", "direct"));
        ob.add(obj("type", "block", "tag", "block"));

        JSONArray rules = new JSONArray().put(obj("ip_is_private", true, "outbound", "direct"));
        String fin = mode.equals("direct") ? "direct" : proxy;
        if (mode.equals("rule")) {
            for (JSONObject r : rules()) {
                if (r.optBoolean("disabled")) continue;
                String kind = r.optString("kind"), out = target(r.optString("target"), proxy, ob);
                if (kind.equals("ads") && boolSetting("blockAds") && strSetting("adBlockSource").isEmpty()) {
                    rules.put(obj("rule_set", new JSONArray(List.of("geosite-category-ads-all")), "outbound", "block")); // the built-in list
                } else if (kind.equals("ads") && boolSetting("blockAds") && !stored("ads").isEmpty()) {
                    rules.put(obj("domain_suffix", new JSONArray(stored("ads")), "outbound", "block"));
                } else if (kind.equals("scene") && scene(r) != null && target(scene(r).optString("target"), proxy, ob) != null) {
                    rules.put(obj("domain_suffix", new JSONArray(List.of("cn")), "outbound", target(scene(r).optString("target"), proxy, ob)));
                } else if (out != null) {
                    for (JSONObject it : items(r)) {
                        JSONObject rule = match(it.optString("kind"), longsOrStrings(it.optJSONArray("values")));
                        if (rule == null) continue;
                        if (!r.optString("app").isEmpty()) put(rule, "package_name", new JSONArray(List.of(r.optString("app"))));
                        rules.put(put(rule, "outbound", out));
                    }
                }
            }
            String ft = target(strSetting("finalTarget"), proxy, ob);
            if (ft != null) fin = ft;
        }
        JSONObject inbound = boolSetting("tunEnabled")
            ? obj("type", "tun", "tag", "tun-in", "address", new JSONArray(boolSetting("enableIpv6")
                ? List.of("172.19.0.1/30", "fdfe:dcba:9876::1/126") : List.of("172.19.0.1/30")),
                "auto_route", true, "strict_route", true, "stack", "mixed")
            : obj("type", "mixed", "tag", "mixed-in", "listen", boolSetting("allowLan") ? "0.0.0.0" : "127.0.0.1",
                "listen_port", intSetting("mixedPort"));
        return obj("log", obj("level", opt.optString("logLevel", "warn")), "dns", dns(sel, proxy, opt),
            "inbounds", new JSONArray().put(inbound), "outbounds", ob.list, "route", obj("rules", rules, "final", fin,
                "auto_detect_interface", true, "find_process", opt.optBoolean("findProcess") ? true : null)).toString();
    }

    /** Remote and direct DNS (the selected node's group DNS first), the DNS overrides, and fake IP when asked. */
    static JSONObject dns(JSONObject sel, String proxy, JSONObject opt) {
        JSONObject g = sel == null ? null : find(groups, sel.optLong("groupId"));
        JSONObject gd = g == null || g.optJSONObject("dns") == null ? new JSONObject() : g.optJSONObject("dns");
        String remote = gd.optString("remote").isEmpty() ? strSetting("remoteDns") : gd.optString("remote");
        String direct = gd.optString("resolver").isEmpty() ? strSetting("directDns") : gd.optString("resolver");
        JSONArray servers = new JSONArray(), rules = new JSONArray();
        servers.put(obj("tag", "remote", "address", remote.isEmpty() ? "local" : remote, "detour", proxy, "address_resolver", "direct-dns"));
        servers.put(obj("tag", "direct-dns", "address", direct.isEmpty() ? "local" : direct, "detour", "direct"));
        int i = 0;
        for (JSONObject o : list((JSONArray) setting("dnsOverrides"))) {
            if (o.optBoolean("disabled") || o.optString("server").isEmpty() && longsOrStrings(o.optJSONArray("ips")).isEmpty()) continue;
            String tag = "override-" + i++;
            if (o.optString("server").isEmpty()) { // fixed answers
                JSONObject hosts = new JSONObject();
                for (String d : longsOrStrings(o.optJSONArray("domains"))) put(hosts, d, o.optJSONArray("ips"));
                servers.put(obj("tag", tag, "type", "hosts", "predefined", hosts));
            } else {
                servers.put(obj("tag", tag, "address", o.optString("server"), "detour", o.optBoolean("viaProxy") ? proxy : "direct"));
            }
            rules.put(obj("domain_suffix", o.optJSONArray("domains"), "server", tag));
        }
        JSONObject dns = obj("servers", servers, "rules", rules, "final", "remote");
        if (opt.optBoolean("fakeIP")) {
            servers.put(obj("tag", "fakeip", "address", "fakeip"));
            rules.put(obj("query_type", new JSONArray(List.of("A", "AAAA")), "server", "fakeip"));
            put(dns, "fakeip", obj("enabled", true, "inet4_range", "198.18.0.0/15"));
        }
        return dns;
    }

    /** A route rule for one kind and its values; rule sets (geosite, geoip, url) as the domains downloaded for them. */
    static JSONObject match(String kind, List<String> values) {
        String field = switch (kind) {
            case "suffix" -> "domain_suffix";
            case "domain" -> "domain";
            case "keyword" -> "domain_keyword";
            case "regex" -> "domain_regex";
            case "cidr" -> "ip_cidr";
            case "srcip" -> "source_ip_cidr";
            case "package" -> "package_name";
            case "process" -> "process_name";
            case "network" -> "network";
            case "port" -> "port_range";
            default -> null;
        };
        List<Object> v = new ArrayList<>();
        for (String s : values) {
            if (field == null) v.addAll(stored(setTag(kind, s)));
            else if (kind.equals("port")) v.add(s.trim().contains("-") ? s.trim().replace('-', ':') : s.trim() + ":" + s.trim());
            else v.add(s);
        }
        return v.isEmpty() ? null : obj(field == null ? "domain_suffix" : field, new JSONArray(v));
    }

    static List<JSONObject> rules() {
        return list((JSONArray) setting("rules"));
    }

    /** A rule's items: a set's own items, else the rule itself. */
    static List<JSONObject> items(JSONObject r) {
        return r.optString("kind").equals("set") ? list(r.optJSONArray("items")) : List.of(r);
    }

    /** The enabled scene of a scene step; only "cn" (the .cn domains) is known to this core. */
    static JSONObject scene(JSONObject step) {
        String id = step.optJSONArray("values") == null ? "" : step.optJSONArray("values").optString(0);
        for (JSONObject s : list((JSONArray) setting("scenes"))) if (id.equals("cn") && s.optString("id").equals(id) && s.optBoolean("enabled")) return s;
        return null;
    }

    /** A rule target as an outbound tag (proxy, direct, block, policy:<id>, node:<id>); null when empty or unknown. */
    static String target(String t, String proxy, Outbounds ob) {
        if (t.equals("proxy")) return proxy.equals("direct") ? null : proxy;
        if (t.equals("direct") || t.equals("block")) return t;
        JSONObject node = t.startsWith("node:") ? find(profiles, Long.parseLong(t.substring(5))) : null;
        if (node != null) return ob.node(node, null);
        JSONObject pol = t.startsWith("policy:") ? find(policies, Long.parseLong(t.substring(7))) : null;
        return pol == null ? null : ob.policy(pol);
    }

    /** The outbounds of one config, each node and policy once, under unique tags. */
    static final class Outbounds {
        final JSONArray list = new JSONArray();
        final Map<Long, String> tags = new LinkedHashMap<>(), policyTags = new HashMap<>();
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

        /** Adds a node (a chain as its hops, each through the one before) under [tag] or its name; null when it has no outbound. */
        String node(JSONObject p, String tag) {
            if (tags.containsKey(p.optLong("id"))) return tags.get(p.optLong("id"));
            List<JSONObject> hops = new ArrayList<>();
            for (long id : p.optString("type").equals("chain") ? longs(p.optJSONArray("chain")) : List.of(p.optLong("id"))) {
                JSONObject h = find(profiles, id);
                if (h == null || h.optJSONObject("outbound") == null || h.optJSONObject("outbound").length() == 0) return null;
                hops.add(h);
            }
            String prev = null;
            for (JSONObject h : hops) {
                String name = hops.size() > 1 ? p.optString("name") + " · " + h.optString("name") : p.optString("name");
                JSONObject o = put(copy(h.optJSONObject("outbound")), "tag", tag != null && h == hops.get(hops.size() - 1) ? tag : unique(name));
                add(put(o, "detour", prev));
                prev = o.optString("tag");
            }
            tags.put(p.optLong("id"), prev);
            return prev;
        }

        /** Adds a policy group: a selector in select mode, else a urltest over its members. */
        String policy(JSONObject pol) {
            if (policyTags.containsKey(pol.optLong("id"))) return policyTags.get(pol.optLong("id"));
            List<String> members = new ArrayList<>();
            for (JSONObject p : members(pol)) {
                String t = node(p, null);
                if (t != null) members.add(t);
            }
            if (members.isEmpty()) throw new IllegalStateException("分组代理「" + pol.optString("name") + "」里没有节点");
            String tag = unique(pol.optString("name").isEmpty() ? "policy-" + pol.optLong("id") : pol.optString("name"));
            boolean select = pol.optString("mode").equals("select");
            add(obj("type", select ? "selector" : "urltest", "tag", tag, "outbounds", new JSONArray(members),
                "default", select ? tags.get(pol.optLong("selected")) : null));
            policyTags.put(pol.optLong("id"), tag);
            return tag;
        }
    }

    // ---- rule sets and route test ----

    /** The stored file of a rule set: the domains downloaded for it, as a JSON list. */
    static File ruleSetFile(String tag) {
        return new File(dir, "rule-set/" + tag + ".json");
    }

    static String setTag(String kind, String value) {
        return kind.equals("url") ? "url-" + Integer.toHexString(value.hashCode()) : kind + "-" + value;
    }

    /** The domains stored for a rule set; none until it was downloaded. */
    static List<String> stored(String tag) {
        JSONArray a = arr(ruleSetFile(tag).exists() ? read("rule-set/" + tag + ".json", "[]") : "[]");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    /** The rule sets the settings name by URL, tag → URL: the ad list when its source is a URL, and rule-set URLs in the rules. */
    static synchronized Map<String, String> ruleSetUrls() {
        Map<String, String> out = new LinkedHashMap<>();
        if (boolSetting("blockAds") && strSetting("adBlockSource").matches("(?i)https?://.*")) out.put("ads", strSetting("adBlockSource"));
        for (JSONObject r : rules()) {
            for (JSONObject it : items(r)) {
                if (it.optString("kind").equals("url")) for (String u : longsOrStrings(it.optJSONArray("values"))) out.put(setTag("url", u), u);
            }
        }
        return out;
    }

    /**
     * Downloads the rule sets that are missing or older than a day (all of them when [force]); the
     * first argument is the app's rule-set folder, or a comma list of tags to keep to. Returns the
     * failures; written[0] counts the ones written.
     */
    static List<String> download(String tags, String proxy, boolean force, int[] written) {
        List<String> only = tags.isEmpty() || tags.contains(File.separator) ? null : Arrays.asList(tags.split(","));
        List<String> failed = new ArrayList<>();
        for (Map.Entry<String, String> e : ruleSetUrls().entrySet()) {
            File f = ruleSetFile(e.getKey());
            if (only != null && !only.contains(e.getKey())) continue;
            if (!force && f.exists() && System.currentTimeMillis() - f.lastModified() < 86_400_000L) continue;
            try {
                JSONArray domains = new JSONArray(domains(fetch(e.getValue(), proxy).body()));
                synchronized (ShadowNbcore.class) {
                    write("rule-set/" + f.getName(), domains);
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

    /** Fetches a rule-set URL and throws unless it lists domains ([format] "source" or a plain list alike). */
    @Implementation
    protected static void checkRuleSetURL(String url, String format, String proxy) {
        domains(fetch(url, proxy).body());
    }

    /** The domains of a downloaded list: sing-box source JSON, or lines (plain, hosts file, ||domain^). */
    static List<String> domains(String body) {
        List<String> out = new ArrayList<>();
        if (body.trim().startsWith("{")) {
            for (JSONObject r : list(obj(body).optJSONArray("rules"))) {
                for (String k : List.of("domain_suffix", "domain")) out.addAll(longsOrStrings(r.optJSONArray(k)));
            }
        } else {
            for (String line : body.split("\\r?\\n")) {
                String[] parts = line.trim().split("\\s+");
                String d = (parts.length > 1 && parts[0].matches("[0-9.:]+") ? parts[1] : parts[0])
                    .replaceFirst("^\\|\\|", "").replaceFirst("\\^.*$", "").replaceFirst("^\\+?\\.", "");
                if (!line.trim().startsWith("#") && d.matches("[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) out.add(d.toLowerCase(Locale.ROOT));
            }
        }
        if (out.isEmpty()) throw new IllegalArgumentException("规则集里没有规则");
        return out;
    }

    /** [AdSource] {id, name, url, note}: the built-in list, and the stored source when it is a URL. */
    @Implementation
    protected static synchronized String adBlockSources() {
        JSONArray out = new JSONArray().put(obj("id", "", "name", "内置列表", "url", "", "note", "随应用提供"));
        String src = strSetting("adBlockSource");
        if (src.matches("(?i)https?://.*")) out.put(obj("id", src, "name", String.valueOf(uri(src).getHost()), "url", src, "note", src));
        return out.toString();
    }

    /**
     * RouteMatch {input, step, scene, target, rule, kind, value, resolved, note} of an address (a
     * host, IP or URL, ":port" allowed), stepping as the config does: LAN, route mode, each rule,
     * then final. [options] is the app's package name (or {"package": name}).
     */
    @Implementation
    protected static synchronized String testRoute(String target, String network, String options) {
        String in = target.trim(), pkg = options == null ? "" : options.trim();
        if (pkg.startsWith("{")) pkg = obj(pkg).optString("package");
        String host = in.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "").replaceFirst("[/?#].*$", "").toLowerCase(Locale.ROOT);
        Matcher hp = Pattern.compile("^\\[?([^\\]]*?)]?(?::(\\d+))?$").matcher(host);
        int port = 0;
        if (!host.matches("[0-9a-f:]*:[0-9a-f:]*") && hp.matches()) {
            host = hp.group(1);
            port = hp.group(2) == null ? 0 : Integer.parseInt(hp.group(2));
        }
        String mode = strSetting("routeMode");
        JSONObject m = obj("input", in, "rule", -1, "step", "final");
        if (host.equals("localhost") || host.endsWith(".local") || isPrivate(host)) return merge(m, obj("step", "lan", "target", "direct")).toString();
        if (!mode.equals("rule")) return put(m, "target", mode.equals("direct") ? "direct" : "proxy").toString();
        List<JSONObject> rs = rules();
        for (int i = 0; i < rs.size(); i++) {
            JSONObject r = rs.get(i);
            String kind = r.optString("kind");
            if (r.optBoolean("disabled") || !r.optString("app").isEmpty() && !r.optString("app").equals(pkg)) continue;
            if (kind.equals("ads") && boolSetting("blockAds") && inList(stored("ads"), host)) return merge(m, obj("step", "ads", "target", "block")).toString();
            if (kind.equals("scene") && scene(r) != null && inList(List.of("cn"), host)) {
                return merge(m, obj("step", "scene", "scene", "cn", "target", scene(r).optString("target"))).toString();
            }
            if (kind.equals("ads") || kind.equals("scene")) continue;
            for (JSONObject it : items(r)) {
                for (String v : longsOrStrings(it.optJSONArray("values"))) {
                    if (matches(it.optString("kind"), v, host, port, network, pkg)) {
                        return merge(m, obj("step", "rule", "target", r.optString("target"), "rule", i, "kind", it.optString("kind"), "value", v)).toString();
                    }
                }
            }
        }
        return put(m, "target", strSetting("finalTarget").isEmpty() ? "final" : strSetting("finalTarget")).toString();
    }

    static boolean matches(String kind, String v, String host, int port, String network, String pkg) {
        String lv = v.toLowerCase(Locale.ROOT).trim();
        return switch (kind) {
            case "suffix" -> inList(List.of(lv), host);
            case "domain" -> host.equals(lv);
            case "keyword" -> host.contains(lv);
            case "regex" -> Pattern.compile(v).matcher(host).find();
            case "cidr" -> inCidr(host, lv);
            case "package" -> v.equals(pkg);
            case "port" -> lv.contains("-") ? port >= Integer.parseInt(lv.split("-")[0]) && port <= Integer.parseInt(lv.split("-")[1])
                : lv.equals(String.valueOf(port));
            case "network" -> lv.equalsIgnoreCase(network);
            case "url", "geosite", "geoip" -> inList(stored(setTag(kind, v)), host);
            default -> false;
        };
    }

    /** Whether the host is one of the domains or under one of them. */
    static boolean inList(List<String> domains, String host) {
        for (String d : domains) {
            String s = d.startsWith(".") ? d.substring(1) : d;
            if (host.equals(s) || host.endsWith("." + s)) return true;
        }
        return false;
    }

    static boolean isPrivate(String host) {
        for (String c : List.of("10.0.0.0/8", "172.16.0.0/12", "192.168.0.0/16", "127.0.0.0/8", "169.254.0.0/16")) if (inCidr(host, c)) return true;
        return false;
    }

    /** Whether an IPv4 address lies in an IPv4 CIDR (no prefix = /32); other addresses compare as text. */
    static boolean inCidr(String ip, String cidr) {
        String[] c = cidr.split("/");
        long a = ipv4(ip), b = ipv4(c[0]);
        if (a < 0 || b < 0) return ip.equalsIgnoreCase(c[0]);
        long mask = c.length < 2 || c[1].equals("32") ? 0xFFFFFFFFL : (0xFFFFFFFFL << (32 - Integer.parseInt(c[1]))) & 0xFFFFFFFFL;
        return (a & mask) == (b & mask);
    }

    static long ipv4(String s) {
        if (!s.matches("\\d{1,3}(\\.\\d{1,3}){3}")) return -1;
        long v = 0;
        for (String p : s.split("\\.")) v = (v << 8) | Integer.parseInt(p);
        return v;
    }

    // ---- tests ----

    /** TCP-connects to each node's host and port (testTimeout, testConcurrency at a time), storing and reporting each time. */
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

    /** Runs [job] for each id, [threads] at a time, and waits for all of them. */
    public static void each(Iterable<Long> ids, int threads, LongConsumer job) {
        cancelled = false;
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, threads));
        for (long id : ids) pool.execute(() -> {
            if (!cancelled) job.accept(id);
        });
        pool.shutdown();
        try {
            pool.awaitTermination(1, TimeUnit.HOURS);
        } catch (InterruptedException e) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /** Copies of the nodes of an id list that exist, in order. */
    public static synchronized Map<Long, JSONObject> nodes(String ids) {
        Map<Long, JSONObject> out = new LinkedHashMap<>();
        for (long id : longs(ids)) if (find(profiles, id) != null) out.put(id, copy(find(profiles, id)));
        return out;
    }

    /** The node a connection reaches first: the node itself, or a chain's first hop. */
    static synchronized JSONObject entry(JSONObject p) {
        List<Long> hops = longs(p.optJSONArray("chain"));
        return !p.optString("type").equals("chain") ? p : hops.isEmpty() ? null : find(profiles, hops.get(0));
    }

    /** Times a TCP connect to the node: ms[0] gets the ms (at least 1) or -1; returns the error or "". */
    public static String connect(JSONObject p, int[] ms, int timeout) {
        JSONObject e = entry(p), o = e == null ? null : e.optJSONObject("outbound");
        ms[0] = -1;
        if (o == null || o.optString("server").isEmpty()) return "节点没有地址";
        long t0 = System.nanoTime();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(o.optString("server"), o.optInt("server_port")), timeout);
            ms[0] = (int) Math.max(1, (System.nanoTime() - t0) / 1_000_000);
            return "";
        } catch (IOException ex) {
            return String.valueOf(ex.getMessage());
        }
    }

    /**
     * ExitInfo of the selected node (or the selected policy's chosen member): the address a TCP
     * connect reaches it at, its region and the connect time; failed "test" when it doesn't answer.
     */
    @Implementation
    protected static String checkExit() {
        JSONObject p;
        synchronized (ShadowNbcore.class) {
            JSONObject pol = find(policies, meta.optLong("selectedPolicy"));
            p = find(profiles, pol != null ? pol.optLong("selected") : meta.optLong("selectedId"));
            if (p == null) throw new IllegalStateException("还没有选中节点");
            p = entry(copy(p));
        }
        int[] ms = {-1};
        String err = p == null ? "节点没有地址" : connect(p, ms, intSetting("testTimeout")), ip = "";
        JSONObject o = p == null || p.optJSONObject("outbound") == null ? new JSONObject() : p.optJSONObject("outbound");
        try {
            if (err.isEmpty()) ip = InetAddress.getByName(o.optString("server")).getHostAddress();
        } catch (IOException e) {
            err = String.valueOf(e.getMessage());
        }
        return obj("ip", ip, "country", p == null ? "" : p.optString("region"), "latency", ms[0], "error", err,
            "failed", err.isEmpty() ? "" : "test", "testError", err,
            "log", "tcp " + o.optString("server") + ":" + o.optInt("server_port") + " " + (err.isEmpty() ? ms[0] + "ms" : err)).toString();
    }

    // ---- usage ----

    /** Adds traffic: upload/download to the day, proxyUpload/proxyDownload to the node; kept in memory until flush(). */
    @Implementation
    protected static synchronized void addTraffic(long profileId, long upload, long download, long proxyUpload, long proxyDownload) {
        if (usage.optJSONObject("days") == null) put(usage, "days", new JSONObject());
        JSONObject days = usage.optJSONObject("days"), d = days.optJSONObject(date(System.currentTimeMillis()));
        if (d == null) put(days, date(System.currentTimeMillis()), d = obj("up", 0, "down", 0, "nodes", new JSONObject()));
        merge(d, obj("up", d.optLong("up") + upload, "down", d.optLong("down") + download));
        JSONObject p = find(profiles, profileId);
        if (p == null || proxyUpload + proxyDownload == 0) return;
        JSONArray n = d.optJSONObject("nodes").optJSONArray(String.valueOf(profileId));
        long up = n == null ? 0 : n.optLong(0), down = n == null ? 0 : n.optLong(1);
        put(d.optJSONObject("nodes"), String.valueOf(profileId), new JSONArray(List.of(up + proxyUpload, down + proxyDownload)));
        merge(p, obj("upload", p.optLong("upload") + proxyUpload, "download", p.optLong("download") + proxyDownload));
    }

    @Implementation
    protected static synchronized void flush() {
        write("usage.json", usage);
        save();
    }

    @Implementation
    protected static synchronized void resetUsage() {
        usage = new JSONObject();
        for (JSONObject p : list(profiles)) merge(p, obj("upload", 0, "download", 0));
        flush();
    }

    static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        f.setTimeZone(zone);
        return f.format(new Date(ms));
    }

    /**
     * UsageReport {today, period, periodFrom, days: [DayUsage], nodes: [NodeUsage]} of the billing
     * period that began on the last [billingDay] (1..28) of a month; days are the last 30, zeros included.
     */
    @Implementation
    protected static synchronized String usage(int billingDay) {
        Calendar c = Calendar.getInstance(zone);
        if (c.get(Calendar.DAY_OF_MONTH) < billingDay) c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, Math.max(1, Math.min(billingDay, 28)));
        String from = date(c.getTimeInMillis());
        JSONObject days = usage.optJSONObject("days") == null ? new JSONObject() : usage.optJSONObject("days");
        List<String> dates = keys(days);
        Collections.sort(dates);
        long up = 0, down = 0;
        JSONArray dayList = new JSONArray();
        Map<Long, long[]> nodes = new LinkedHashMap<>();
        for (String date : dates) {
            JSONObject d = days.optJSONObject(date), n = d.optJSONObject("nodes");
            if (date.compareTo(from) < 0) continue;
            up += d.optLong("up");
            down += d.optLong("down");
            for (String id : keys(n)) {
                long[] t = nodes.computeIfAbsent(Long.parseLong(id), k -> new long[2]);
                t[0] += n.optJSONArray(id).optLong(0);
                t[1] += n.optJSONArray(id).optLong(1);
            }
        }
        List<JSONObject> nodeList = new ArrayList<>();
        for (Map.Entry<Long, long[]> e : nodes.entrySet()) {
            JSONObject p = find(profiles, e.getKey()), pp = p == null ? new JSONObject() : p, g = find(groups, pp.optLong("groupId"));
            nodeList.add(obj("id", e.getKey(), "name", pp.optString("name"), "type", pp.optString("type"),
                "group", g == null ? "" : g.optString("name"), "region", pp.optString("region"), "up", e.getValue()[0], "down", e.getValue()[1]));
        }
        nodeList.sort(Comparator.comparingLong(n -> -(n.optLong("up") + n.optLong("down"))));
        Calendar day = Calendar.getInstance(zone);
        day.add(Calendar.DAY_OF_MONTH, -29);
        for (int i = 0; i < 30; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            JSONObject d = days.optJSONObject(date(day.getTimeInMillis()));
            dayList.put(obj("date", date(day.getTimeInMillis()), "up", d == null ? 0 : d.optLong("up"), "down", d == null ? 0 : d.optLong("down")));
        }
        JSONObject t = days.optJSONObject(date(System.currentTimeMillis()));
        return obj("today", obj("up", t == null ? 0 : t.optLong("up"), "down", t == null ? 0 : t.optLong("down")),
            "period", obj("up", up, "down", down), "periodFrom", from, "days", dayList, "nodes", new JSONArray(nodeList)).toString();
    }

    // ---- backup ----

    static final List<String> APPEARANCE = List.of("theme", "accentColor", "themeStyle", "accentColor2", "recentColors", "language");

    /**
     * The chosen parts (BackupParts) of the stored data and the app's preferences JSON as one JSON
     * text {app, platform, version, groups, profiles, policies, rules, scenes, settings, appearance,
     * android}, encrypted by BackupCrypto when the parts carry a password.
     */
    @Implementation
    protected static synchronized String exportBackup(String partsJson, String prefsJson) {
        JSONObject parts = obj(partsJson), other = new JSONObject(), look = new JSONObject();
        JSONObject b = obj("app", "NextBox", "platform", "android", "version", 1, "android", obj(prefsJson.isEmpty() ? "{}" : prefsJson));
        if (parts.optBoolean("nodes", true)) merge(b, obj("groups", groups, "profiles", profiles, "policies", policies));
        if (parts.optBoolean("rules", true)) merge(b, obj("rules", setting("rules"), "scenes", setting("scenes")));
        for (String k : keys(settings)) if (!k.equals("rules") && !k.equals("scenes")) put(APPEARANCE.contains(k) ? look : other, k, settings.opt(k));
        if (parts.optBoolean("settings", true)) put(b, "settings", other);
        if (parts.optBoolean("appearance", true)) put(b, "appearance", look);
        String pw = parts.optString("password");
        return pw.isEmpty() ? b.toString() : BackupCrypto.INSTANCE.encrypt(b.toString(), pw);
    }

    /** A backup as a JSON object, decrypted with [password] when it is encrypted. */
    static JSONObject openBackup(String text, String password) {
        if (BackupCrypto.INSTANCE.isEncrypted(text)) {
            if (password.isEmpty()) throw new IllegalArgumentException("这个备份有密码");
            try {
                text = BackupCrypto.INSTANCE.decrypt(text, password);
            } catch (Exception e) {
                throw new IllegalArgumentException("密码不对，或备份已损坏");
            }
        }
        JSONObject b = obj(text);
        if (!b.has("version")) throw new IllegalArgumentException("不是备份文件");
        return b;
    }

    /** BackupInfo of a backup text: what it holds and how much; needPassword when it is encrypted and no password is given. */
    @Implementation
    protected static String inspectBackup(String content, String password) {
        boolean enc = BackupCrypto.INSTANCE.isEncrypted(content);
        if (enc && password.isEmpty()) return obj("encrypted", true, "needPassword", true).toString();
        JSONObject b = openBackup(content, password);
        List<JSONObject> gs = list(b.optJSONArray("groups")), ps = list(b.optJSONArray("profiles"));
        long subs = gs.stream().filter(g -> !g.optString("url").isEmpty()).count();
        long chains = ps.stream().filter(p -> p.optString("type").equals("chain")).count();
        JSONArray scenes = new JSONArray();
        for (JSONObject s : list(b.optJSONArray("scenes"))) if (s.optBoolean("enabled")) scenes.put(s.optString("id"));
        int rules = list(b.optJSONArray("rules")).size();
        boolean android = b.optString("platform").equals("android");
        return obj("encrypted", enc, "platform", b.optString("platform"), "version", b.optInt("version"), "hasNodes", b.has("groups"),
            "hasRules", b.has("rules"), "hasSettings", b.has("settings"), "hasAppearance", b.has("appearance"),
            "summary", obj("groups", gs.size() - subs, "subscriptions", subs, "nodes", ps.size() - chains, "chains", chains,
                "policies", list(b.optJSONArray("policies")).size()),
            "rules", android ? rules : 0, "desktopRules", android ? 0 : rules, "scenes", scenes).toString();
    }

    /**
     * Restores the chosen parts of a backup: its nodes replace the stored ones when parts.replace,
     * else they are added under new ids; rules and scenes replace the stored ones; settings and
     * appearance keys are merged in. Returns ImportResult {message, android: the preferences JSON}.
     */
    @Implementation
    protected static synchronized String importBackup(String text, String partsJson) {
        JSONObject parts = obj(partsJson), b = openBackup(text, parts.optString("password"));
        List<JSONObject> ps = list(b.optJSONArray("profiles"));
        boolean nodes = parts.optBoolean("nodes", true) && b.has("groups");
        if (nodes && parts.optBoolean("replace")) {
            groups = b.optJSONArray("groups");
            profiles = b.optJSONArray("profiles");
            policies = b.optJSONArray("policies");
            long max = 0;
            for (JSONArray a : List.of(groups, profiles, policies)) for (JSONObject o : list(a)) max = Math.max(max, o.optLong("id"));
            merge(meta, obj("nextId", max + 1, "currentGroupId", find(groups, meta.optLong("currentGroupId")) != null
                ? meta.optLong("currentGroupId") : groups.optJSONObject(0).optLong("id"),
                "selectedId", find(profiles, meta.optLong("selectedId")) != null ? meta.optLong("selectedId") : 0,
                "selectedPolicy", find(policies, meta.optLong("selectedPolicy")) != null ? meta.optLong("selectedPolicy") : 0));
        } else if (nodes) {
            Map<Long, Long> ids = new HashMap<>();
            long home = meta.optLong("currentGroupId");
            for (JSONObject g : list(b.optJSONArray("groups"))) {
                if (g.optBoolean("default")) ids.put(g.optLong("id"), home);
                else groups.put(put(g, "id", newId(ids, g.optLong("id"))));
            }
            for (JSONObject p : ps) newId(ids, p.optLong("id"));
            for (JSONObject p : ps) {
                profiles.put(merge(p, obj("id", ids.get(p.optLong("id")), "groupId", ids.getOrDefault(p.optLong("groupId"), home),
                    "chain", p.has("chain") ? mapped(ids, p.optJSONArray("chain")) : null)));
            }
            for (JSONObject pol : list(b.optJSONArray("policies"))) {
                policies.put(merge(pol, obj("id", newId(), "groupId", ids.getOrDefault(pol.optLong("groupId"), 0L),
                    "selected", ids.getOrDefault(pol.optLong("selected"), 0L), "members", mapped(ids, pol.optJSONArray("members")))));
            }
        }
        if (parts.optBoolean("rules", true) && b.has("rules")) merge(settings, obj("rules", b.opt("rules"), "scenes", b.opt("scenes")));
        for (String part : List.of("settings", "appearance")) if (parts.optBoolean(part, true) && b.optJSONObject(part) != null) merge(settings, b.optJSONObject(part));
        save();
        return obj("message", "已恢复备份" + (nodes ? "，含 " + ps.size() + " 个节点" : ""), "android", b.optJSONObject("android")).toString();
    }

    static long newId(Map<Long, Long> ids, long old) {
        return ids.computeIfAbsent(old, k -> newId());
    }

    static JSONArray mapped(Map<Long, Long> ids, JSONArray old) {
        JSONArray out = new JSONArray();
        for (long id : longs(old)) if (ids.containsKey(id)) out.put(ids.get(id));
        return out;
    }

    // ---- what the engine reports ----

    /**
     * For an engine log line about a failed "lookup <host>": {nodes: [ids on that host], warn: "true"
     * when their group has no DNS of its own, groupId, host}; "" when no node is on the host.
     */
    @Implementation
    protected static synchronized String nodeLookupFailed(String line) {
        Matcher m = Pattern.compile("lookup ([^\\s:]+)").matcher(line);
        if (!m.find()) return "";
        String host = m.group(1).toLowerCase(Locale.ROOT);
        JSONArray ids = new JSONArray();
        long gid = 0;
        for (JSONObject p : list(profiles)) {
            JSONObject o = p.optJSONObject("outbound");
            if (o == null || !host.equalsIgnoreCase(o.optString("server"))) continue;
            ids.put(p.optLong("id"));
            gid = p.optLong("groupId");
        }
        JSONObject g = find(groups, gid);
        return ids.length() == 0 ? "" : obj("nodes", ids, "warn", g != null && g.has("dns") ? "false" : "true", "groupId", gid, "host", host).toString();
    }

    /** The ids (of an id list) whose group resolves node hosts with its own DNS. */
    @Implementation
    protected static synchronized String ownNodeDNS(String ids) {
        List<Long> out = new ArrayList<>();
        for (long id : longs(ids)) {
            JSONObject p = find(profiles, id), g = p == null ? null : find(groups, p.optLong("groupId"));
            if (g != null && g.has("dns")) out.add(id);
        }
        return join(out);
    }

    /** The same test address under the other scheme (https ↔ http), for a second try. */
    @Implementation
    protected static String fallbackTestURL(String url) {
        return url.startsWith("https://") ? "http://" + url.substring(8) : url.startsWith("http://") ? "https://" + url.substring(7) : url;
    }

    /** [OverrideHits] {count, names} for [DnsOverride] JSON: per entry, the nodes whose host is under its domains. */
    @Implementation
    protected static synchronized String dnsOverrideHits(String json) {
        JSONArray out = new JSONArray();
        for (JSONObject o : list(arr(json))) {
            List<String> domains = longsOrStrings(o.optJSONArray("domains")), names = new ArrayList<>();
            for (JSONObject p : list(profiles)) {
                JSONObject ob = p.optJSONObject("outbound");
                if (ob != null && inList(domains, ob.optString("server").toLowerCase(Locale.ROOT))) names.add(p.optString("name"));
            }
            out.put(obj("count", names.size(), "names", new JSONArray(names)));
        }
        return out.toString();
    }

    /** Keeps the engine's group tester; returns how many policies it tests (those not in select mode). */
    @Implementation
    protected static synchronized int startAutoTest(GroupTester groupTester) {
        tester = groupTester;
        return (int) list(policies).stream().filter(p -> !p.optString("mode").equals("select")).count();
    }

    @Implementation
    protected static synchronized void stopAutoTest() {
        tester = null;
    }

    /** After a network change, the running auto policy is tested again through the tester. */
    @Implementation
    protected static void networkChanged() {
        GroupTester t;
        JSONObject rt;
        synchronized (ShadowNbcore.class) {
            t = tester;
            rt = obj(policyRuntime().isEmpty() ? "{}" : policyRuntime());
        }
        if (t != null && rt.optBoolean("auto")) t.testGroup(rt.optString("tag"));
    }

    /** Keeps the VPN's socket protector (null clears it); the stand-in's own sockets need none. */
    @Implementation
    protected static synchronized void setSocketProtector(SocketProtector socketProtector) {
        protector = socketProtector;
    }

    // ---- helpers ----

    interface JsonCall<T> {
        T run() throws JSONException;
    }

    /** org.json's checked JSONException as an IllegalArgumentException. */
    static <T> T json(JsonCall<T> call) {
        try {
            return call.run();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    static JSONObject obj(String s) {
        return json(() -> new JSONObject(s));
    }

    static JSONArray arr(String s) {
        return json(() -> new JSONArray(s));
    }

    /** An object from key, value pairs; a null value leaves the key out. */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    /** Sets k (a null value removes it). */
    static JSONObject put(JSONObject o, String k, Object v) {
        return json(() -> o.put(k, v));
    }

    static JSONObject merge(JSONObject o, JSONObject patch) {
        for (String k : keys(patch)) put(o, k, patch.opt(k));
        return o;
    }

    static JSONObject copy(JSONObject o) {
        return obj(o.toString());
    }

    static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        if (o != null) o.keys().forEachRemaining(out::add);
        return out;
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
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

    /** An id list: comma-joined, as the app passes it, or a JSON array. */
    static List<Long> longs(Object ids) {
        List<Long> out = new ArrayList<>();
        for (String s : ids instanceof JSONArray a ? longsOrStrings(a) : ids == null ? List.<String>of() : Arrays.asList(ids.toString().split(","))) {
            if (!s.trim().isEmpty()) out.add(Long.parseLong(s.trim()));
        }
        return out;
    }

    static List<String> longsOrStrings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    static String join(List<Long> ids) {
        return String.join(",", ids.stream().map(String::valueOf).toList());
    }

    static Object setting(String k) {
        return settings.has(k) ? settings.opt(k) : DEFAULTS.opt(k);
    }

    public static synchronized int intSetting(String k) {
        return setting(k) instanceof Number n ? n.intValue() : 0;
    }

    public static synchronized String strSetting(String k) {
        return setting(k) == null ? "" : setting(k).toString();
    }

    static boolean boolSetting(String k) {
        return Boolean.TRUE.equals(setting(k));
    }

    static URI uri(String s) {
        return URI.create(s.contains("://") ? s.trim() : "http://" + s.trim());
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String encode(String s) {
        return URLEncoder.encode(s, UTF_8).replace("+", "%20");
    }

    /** Standard or URL-safe base64, padded or not; whitespace is ignored. */
    static String unbase64(String s) {
        String t = s.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        return new String(Base64.getDecoder().decode(t + "===".substring(0, (4 - t.length() % 4) % 4)), UTF_8);
    }
}
