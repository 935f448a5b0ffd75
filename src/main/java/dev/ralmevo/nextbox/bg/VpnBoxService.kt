/*
 * Android VPN service that hosts the box through BoxRunner and builds the tun interface when the
 * core calls openTun. A socket protector is registered with Nbcore in onCreate and cleared in
 * onDestroy before the runner is destroyed. openTun turns TunOptions into a VpnService.Builder
 * with addresses, DNS, routes and per-app rules. It then hands the new descriptor to the runner
 * and closes the previous one.
 */
package dev.ralmevo.nextbox.bg

import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.util.Log

import dev.ralmevo.nextbox.libbox.TunOptions
import dev.ralmevo.nextbox.nbcore.Nbcore
import dev.ralmevo.nextbox.nbcore.SocketProtector

class VpnBoxService : VpnService(), Platform {

  private val runner = BoxRunner(this, this, isVpn = true)

  // Lets the core exclude its own sockets from the tunnel.
  private val protector = object : SocketProtector {
    override fun protect(fd: Int): Boolean = this@VpnBoxService.protect(fd)
  }

  override fun onCreate() {
    super.onCreate()
    Nbcore.setSocketProtector(protector)
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int =
    runner.onStartCommand()

  override fun autoDetectInterfaceControl(fd: Int) {
    protect(fd)
  }

  /**
   * Called when VPN permission is taken away; stopping the runner tears the box down.
   */
  override fun onRevoke() = runner.stop()

  override fun onDestroy() {
    Nbcore.setSocketProtector(null)
    runner.destroy()
    super.onDestroy()
  }

  override fun onBind(intent: Intent): IBinder? = super.onBind(intent)

  override fun openTun(options: TunOptions): Int {
    // A non-null intent means user consent is still missing, so tun creation fails.
    if (prepare(this) != null) {
      error("android: missing VPN permission")
    }
    val builder = Builder().setSession("NextBox").setMtu(options.mtu).setMetered(false)
    val addrs4 = options.inet4Address
    while (addrs4.hasNext()) addrs4.next().let { builder.addAddress(it.address(), it.prefix()) }
    val addrs6 = options.inet6Address
    while (addrs6.hasNext()) addrs6.next().let { builder.addAddress(it.address(), it.prefix()) }

    if (options.autoRoute) {
      // DNS servers are pushed only under auto-route and when DNS mode is not "disabled".
      if (options.dnsMode.value != "disabled") {
        val dns = options.dnsServerAddress
        while (dns.hasNext()) builder.addDnsServer(dns.next())
      }
      if (Build.VERSION.SDK_INT >= 33) {
        val r4 = options.inet4RouteAddress
        if (r4.hasNext()) while (r4.hasNext()) builder.addRoute(r4.next().toIpPrefix())
        else if (options.inet4Address.hasNext()) builder.addRoute("0.0.0.0", 0)
        val r6 = options.inet6RouteAddress
        if (r6.hasNext()) while (r6.hasNext()) builder.addRoute(r6.next().toIpPrefix())
        else if (options.inet6Address.hasNext()) builder.addRoute("::", 0)
        val x4 = options.inet4RouteExcludeAddress
        while (x4.hasNext()) builder.excludeRoute(x4.next().toIpPrefix())
        val x6 = options.inet6RouteExcludeAddress
        while (x6.hasNext()) builder.excludeRoute(x6.next().toIpPrefix())
      } else {
        // Below API 33 there is no excludeRoute, so only the route ranges apply.
        val r4 = options.inet4RouteRange
        while (r4.hasNext()) r4.next().let { builder.addRoute(it.address(), it.prefix()) }
        val r6 = options.inet6RouteRange
        while (r6.hasNext()) r6.next().let { builder.addRoute(it.address(), it.prefix()) }
      }
      val include = options.includePackage
      // Builder rejects mixing allowed and disallowed apps, so a non-empty include list makes the
      // exclude list ignored.
      if (include.hasNext()) {
        while (include.hasNext()) {
          val p = include.next()
          try { builder.addAllowedApplication(p) } catch (_: PackageManager.NameNotFoundException) {
            Log.w("VpnBoxService", "allowed app not installed: $p")
          }
        }
      } else {
        val exclude = options.excludePackage
        while (exclude.hasNext()) {
          val p = exclude.next()
          try { builder.addDisallowedApplication(p) } catch (_: PackageManager.NameNotFoundException) {
            Log.w("VpnBoxService", "excluded app not installed: $p")
          }
        }
      }
    }
    // establish returns null once permission is gone.
    val pfd = builder.establish() ?: error("android: VPN permission was revoked")
    val old = runner.tunFd
    // The new descriptor is stored before the old one is closed; close errors are ignored.
    runner.tunFd = pfd
    old?.let { runCatching { it.close() } }
    return pfd.fd
  }
}
