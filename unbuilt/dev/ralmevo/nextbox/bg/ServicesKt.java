/*
 * Converts a RoutePrefix into an Android IpPrefix by parsing its address text with
 * InetAddress.getByName and pairing it with its prefix length.
 */
package dev.ralmevo.nextbox.bg;

import android.net.IpPrefix;

import dev.ralmevo.nextbox.libbox.RoutePrefix;

import java.net.InetAddress;
import java.net.UnknownHostException;

import unnamed.IpPrefixes;

public final class ServicesKt {
    static final IpPrefix toIpPrefix(RoutePrefix prefix) throws UnknownHostException {
        return IpPrefixes.of(InetAddress.getByName(prefix.address()), prefix.prefix());
    }
}
