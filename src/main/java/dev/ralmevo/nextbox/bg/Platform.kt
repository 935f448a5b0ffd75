/*
 * The engine's platform hooks as the app's services hand them over, with default bodies for the
 * parts both services share: the default interface comes from DefaultNetworkMonitor and DNS goes
 * through LocalResolver. Also turns platform values into strings and lists: a StringIterator is
 * drained into a List, and an interface address is written as address/prefix-length.
 */
package dev.ralmevo.nextbox.bg

import dev.ralmevo.nextbox.libbox.InterfaceUpdateListener
import dev.ralmevo.nextbox.libbox.LocalDNSTransport
import dev.ralmevo.nextbox.libbox.PlatformInterface
import dev.ralmevo.nextbox.libbox.StringIterator
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InterfaceAddress

/** What VpnBoxService and ProxyBoxService give the engine. */
interface Platform : PlatformInterface {
    /** The engine follows the default network that DefaultNetworkMonitor tracks. */
    override fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener) {
        DefaultNetworkMonitor.setListener(listener)
    }

    override fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener) {
        DefaultNetworkMonitor.removeListener(listener)
    }

    /** The engine's own DNS goes through Android's resolver on the underlying network. */
    override fun localDNSTransport(): LocalDNSTransport = LocalResolver.INSTANCE
}

fun StringIterator.toList(): List<String> = buildList {
    while (hasNext()) add(next())
}

internal fun InterfaceAddress.toPrefix(): String =
    if (address is Inet6Address) {
        InetAddress.getByAddress(address.address).hostAddress + "/" + networkPrefixLength.toInt()
    } else {
        address.hostAddress + "/" + networkPrefixLength.toInt()
    }

/** A list of strings handed to the engine, e.g. the per-app lists of OverrideOptions. */
class StringArray(list: List<String>) : StringIterator {
    private val it = list.iterator()
    override fun hasNext(): Boolean = it.hasNext()
    override fun next(): String = it.next()
}
