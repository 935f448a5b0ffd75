/*
 * Stand-in for the proxy engine's TUN request, built from a loaded config's "tun" inbound and
 * handed to PlatformInterface.openTun. It reads "mtu" (default 9000), "address", "auto_route",
 * "route_address", "route_exclude_address", "include_package" and "exclude_package" (the
 * OverrideOptions lists replace the last two when given). DNS goes to the address after each TUN
 * address, unless the config has no DNS servers (mode "disabled"). Every getter returns a fresh
 * iterator.
 */
package dev.ralmevo.nextbox.libbox;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TunOptions {
    private final int mtu;
    private final boolean autoRoute;
    private final String dnsMode;
    private final List<String> dnsServers = new ArrayList<>();
    private final List<RoutePrefix> address4 = new ArrayList<>(), address6 = new ArrayList<>();
    private final List<RoutePrefix> route4 = new ArrayList<>(), route6 = new ArrayList<>();
    private final List<RoutePrefix> exclude4 = new ArrayList<>(), exclude6 = new ArrayList<>();
    private final List<String> include, exclude;

    TunOptions(JSONObject inbound, boolean hasDns, OverrideOptions overrides) throws Exception {
        mtu = inbound.optInt("mtu", 9000);
        autoRoute = inbound.optBoolean("auto_route");
        dnsMode = hasDns ? "hijack" : "disabled";
        split(strings(inbound, "address"), address4, address6);
        split(strings(inbound, "route_address"), route4, route6);
        split(strings(inbound, "route_exclude_address"), exclude4, exclude6);
        for (RoutePrefix p : address4) dnsServers.add(next(p.address()));
        for (RoutePrefix p : address6) dnsServers.add(next(p.address()));
        List<String> in = drain(overrides == null ? null : overrides.getIncludePackage());
        List<String> ex = drain(overrides == null ? null : overrides.getExcludePackage());
        include = in.isEmpty() && ex.isEmpty() ? strings(inbound, "include_package") : in;
        exclude = in.isEmpty() && ex.isEmpty() ? strings(inbound, "exclude_package") : ex;
    }

    public int getMtu() { return mtu; }
    public boolean getAutoRoute() { return autoRoute; }
    public StringBox getDnsMode() { return new StringBox(dnsMode); }
    public StringIterator getDnsServerAddress() { return Libbox.strings(dnsServers); }
    public RoutePrefixIterator getInet4Address() { return new RoutePrefixIterator(address4); }
    public RoutePrefixIterator getInet6Address() { return new RoutePrefixIterator(address6); }
    public RoutePrefixIterator getInet4RouteAddress() { return new RoutePrefixIterator(route4); }
    public RoutePrefixIterator getInet6RouteAddress() { return new RoutePrefixIterator(route6); }
    public RoutePrefixIterator getInet4RouteExcludeAddress() { return new RoutePrefixIterator(exclude4); }
    public RoutePrefixIterator getInet6RouteExcludeAddress() { return new RoutePrefixIterator(exclude6); }
    /** The routes to add where exclusions can't be: the route list, else all when there is an address. */
    public RoutePrefixIterator getInet4RouteRange() { return new RoutePrefixIterator(range(route4, address4, "0.0.0.0/0")); }
    public RoutePrefixIterator getInet6RouteRange() { return new RoutePrefixIterator(range(route6, address6, "::/0")); }
    public StringIterator getIncludePackage() { return Libbox.strings(include); }
    public StringIterator getExcludePackage() { return Libbox.strings(exclude); }

    private static List<RoutePrefix> range(List<RoutePrefix> routes, List<RoutePrefix> addresses, String all) {
        if (!routes.isEmpty() || addresses.isEmpty()) return routes;
        return List.of(new RoutePrefix(all));
    }

    /** A string or an array of strings under [key]; empty when absent. */
    private static List<String> strings(JSONObject o, String key) {
        List<String> out = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        if (a != null) for (int i = 0; i < a.length(); i++) out.add(a.optString(i));
        else if (o.has(key)) out.add(o.optString(key));
        return out;
    }

    private static void split(List<String> cidrs, List<RoutePrefix> v4, List<RoutePrefix> v6) {
        for (String c : cidrs) (c.contains(":") ? v6 : v4).add(new RoutePrefix(c));
    }

    private static List<String> drain(StringIterator it) {
        List<String> out = new ArrayList<>();
        while (it != null && it.hasNext()) out.add(it.next());
        return out;
    }

    /** The address after [address], e.g. 172.19.0.1 gives 172.19.0.2. */
    private static String next(String address) throws Exception {
        byte[] b = InetAddress.getByName(address).getAddress();
        for (int i = b.length - 1; i >= 0 && ++b[i] == 0; i--) { }
        return InetAddress.getByAddress(b).getHostAddress();
    }
}
