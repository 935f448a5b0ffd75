/*
 * Stand-in for the proxy engine's address prefix ("10.0.0.1/30" as address and length), as
 * TunOptions hands the TUN's addresses and routes.
 */
package dev.ralmevo.nextbox.libbox;

public final class RoutePrefix {
    private final String address;
    private final int prefix;

    /** Parses "address/length"; a bare address is a host prefix (32 or 128). */
    RoutePrefix(String cidr) {
        int slash = cidr.indexOf('/');
        address = slash < 0 ? cidr : cidr.substring(0, slash);
        prefix = slash < 0 ? (address.contains(":") ? 128 : 32) : Integer.parseInt(cidr.substring(slash + 1));
    }

    public String address() { return address; }
    public int prefix() { return prefix; }
}
