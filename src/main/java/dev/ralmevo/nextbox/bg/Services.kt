/*
 * ProxyBoxService hosts the box through BoxRunner as a local proxy without a tunnel, beside
 * VpnBoxService; Box starts it when TUN is off. Also converts a RoutePrefix into an Android
 * IpPrefix by parsing its address text with InetAddress.getByName and pairing it with its prefix
 * length.
 */
package dev.ralmevo.nextbox.bg

import android.app.Service
import android.content.Intent
import android.net.IpPrefix
import android.os.IBinder
import dev.ralmevo.nextbox.libbox.RoutePrefix
import dev.ralmevo.nextbox.libbox.TunOptions
import java.net.InetAddress

internal fun RoutePrefix.toIpPrefix(): IpPrefix = IpPrefix(InetAddress.getByName(address()), prefix())

/** Android service that hosts the box as a local proxy (mixed port), with no tun. */
class ProxyBoxService : Service(), Platform {

  private val runner = BoxRunner(this, this, isVpn = false)

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int =
    runner.onStartCommand()

  /** Without a tunnel there is nothing to keep sockets out of. */
  override fun autoDetectInterfaceControl(fd: Int) {}

  override fun onDestroy() {
    runner.destroy()
    super.onDestroy()
  }

  override fun onBind(intent: Intent): IBinder? = null

  /** The proxy-mode config has no tun inbound. */
  override fun openTun(options: TunOptions): Int = error("android: no tun in proxy mode")
}
