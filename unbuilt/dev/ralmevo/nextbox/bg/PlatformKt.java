/*
 * Turns platform values into strings and lists: a StringIterator is drained into a List, and an
 * interface address is written as address/prefix-length.
 */
package dev.ralmevo.nextbox.bg;

import dev.ralmevo.nextbox.libbox.StringIterator;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.UnknownHostException;
import java.util.List;

import unnamed.ListCollector;
import unnamed.ListHelpers;

public final class PlatformKt {
    public static final List<String> toList(StringIterator iterator) {
        ListCollector result = ListHelpers.newBuilder();
        while (iterator.hasNext()) {
            String next = iterator.next();
            result.add(next);
        }
        return ListHelpers.build(result);
    }

    static final String toPrefix(InterfaceAddress address) throws UnknownHostException {
        if (address.getAddress() instanceof Inet6Address) {
            return InetAddress.getByAddress(address.getAddress().getAddress()).getHostAddress() + "/" + (int) address.getNetworkPrefixLength();
        }
        return address.getAddress().getHostAddress() + "/" + (int) address.getNetworkPrefixLength();
    }
}
