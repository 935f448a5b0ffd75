/*
 * Connecting and disconnecting through Box and the VPN or proxy service as the app joins them,
 * on the core and engine stand-ins; the services run under Robolectric's service controller.
 */
package dev.ralmevo.nextbox

import android.app.Notification
import android.net.VpnService
import android.os.ParcelFileDescriptor
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.ProxyBoxService
import dev.ralmevo.nextbox.bg.Speed
import dev.ralmevo.nextbox.bg.Status
import dev.ralmevo.nextbox.bg.VpnBoxService
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Scene
import dev.ralmevo.nextbox.libbox.CommandServer
import dev.ralmevo.nextbox.libbox.Libbox
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class BoxTest {
    /**
     * Runs before every test, so each one begins from the state localOnly sets up.
     */
    @Before fun local() = localOnly()

    /**
     * Runs after every test, so a connection a test leaves running does not carry into the next
     * test.
     */
    @After fun stop() = stopBox()

    /**
     * Polls through the shared until helper; on a timeout the message shows Box's status and
     * error, which tells where a connection stalled.
     */
    private fun until(done: () -> Boolean) =
        dev.ralmevo.nextbox.until(why = { "timed out: ${Box.status.value} ${Box.error.value}" }, done = done)

    /** Imports [links], selects the first node and starts Box with TUN [tun]; gives the service started. */
    private fun connect(tun: Boolean, links: String = "trojan://pw@127.0.0.1:443#甲"): ServiceController<*> = runBlocking {
        // Imports the links; with the default argument that is one trojan node named 甲, taken from
        // the text after "#".
        Repo.importText(links)
        Repo.select(Repo.profiles.value.first().id)
        // The tunEnabled setting picks which service Box asks for; the check below fails if the
        // wrong one is started.
        Repo.updateSettings(buildJsonObject { put("tunEnabled", tun) })
        Box.start()
        // Box.start only queues an intent on the application; Robolectric does not run it, so the
        // test pulls the intent and builds the service itself.
        val intent = shadowOf(App.app).nextStartedService
        val cls = if (tun) VpnBoxService::class.java else ProxyBoxService::class.java
        assertEquals(cls.name, intent.component!!.className)
        // Gives the controller with the service created and started, so callers can get() the
        // running service.
        Robolectric.buildService(cls, intent).create().startCommand(0, 1)
    }

    @Test fun connectsThroughProxy() {
        // The shadow exposes the foreground notification and whether the service stopped being
        // foreground.
        val service = shadowOf(connect(tun = false).get())
        until { Box.status.value == Status.Started }
        // The notification's title is the selected node's name.
        assertEquals("甲", service.lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        Box.stop()
        until { Box.status.value == Status.Stopped }
        // After the stop, the service must have left the foreground and its notification must be
        // removed.
        assertTrue(service.isForegroundStopped && service.notificationShouldRemoved)
    }

    @Test @Config(shadows = [TunBuilder::class])
    fun connectsThroughVpn() {
        // A null prepare result means no consent screen is needed, so the service can go on to
        // build the TUN.
        ShadowVpnService.setPrepareResult(null) // the user's VPN consent
        Prefs.setRouteScope(Prefs.SCOPE_APPS)
        Prefs.setPerAppList(setOf("com.example.chat"))
        runBlocking { Repo.updateSettings(buildJsonObject { put("enableIpv6", true) }) }
        connect(tun = true)
        until { Box.status.value == Status.Started }
        // The entries follow the order of the builder calls: the addresses, then DNS, then routes,
        // then allowed packages. The IPv6 entries appear because enableIpv6 was set above, and the
        // app's own package comes after the chosen app.
        assertEquals(
            listOf("172.19.0.1/30", "fdfe:dcba:9876::1/126", "172.19.0.2", "fdfe:dcba:9876:0:0:0:0:2", "0.0.0.0/0", "::/0",
                "com.example.chat", App.app.packageName),
            TunBuilder.tun,
        )
    }

    /** The system's side of VpnService.Builder: keeps what the service asks for, gives a pipe as the TUN. */
    @Implements(VpnService.Builder::class)
    class TunBuilder {
        /**
         * The real Builder instance; each replaced method hands it back, so the service's chained
         * builder calls keep working.
         */
        @RealObject lateinit var builder: VpnService.Builder

        /**
         * Records the item in the shared list, then returns the builder for chaining.
         */
        private fun add(item: String): VpnService.Builder = builder.also { tun += item }

        @Implementation fun addAddress(address: String, prefix: Int) = add("$address/$prefix")
        @Implementation fun addDnsServer(address: String) = add(address)
        @Implementation fun addRoute(address: String, prefix: Int) = add("$address/$prefix")
        @Implementation fun addAllowedApplication(pkg: String) = add(pkg)
        /**
         * Returns a descriptor over the read end of a new pipe, with getFd overridden to report
         * 100.
         */
        @Implementation fun establish(): ParcelFileDescriptor =
            object : ParcelFileDescriptor(createPipe()[0]) { override fun getFd() = 100 }

        companion object {
            /**
             * Held in the companion, so entries from every builder instance collect in one list
             * that the VPN test compares.
             */
            val tun = mutableListOf<String>()
        }
    }

    @Test fun notificationActions() {
        // Saves a "cn" scene before connecting; this test then uses the notification's third
        // action as the bypass toggle.
        runBlocking { Repo.saveRules(emptyList(), listOf(Scene("cn"))) }
        // Reads the actions of the notification the service posts on start, before Box reaches
        // Started.
        val actions = shadowOf(connect(tun = false).get()).lastForegroundNotification.actions
        until { Box.status.value == Status.Started }
        actions[2].actionIntent.send() // 绕过大陆
        // The action has to reach both the stored settings and Prefs before the test goes on.
        until { Repo.state.value.settings.bypassCn && Prefs.bypassCn.value }
        actions[0].actionIntent.send() // 断开
        until { Box.status.value == Status.Stopped }
    }

    @Test fun trafficReachesSpeedAndUsage() {
        connect(tun = false)
        until { Box.core.value.goroutines > 0 } // the status stream runs
        // Reflection reads Libbox's static "current" CommandServer and adds 1000 and 3000 as
        // traffic.
        ReflectionHelpers.getStaticField<CommandServer>(Libbox::class.java, "current").addTraffic(1000, 3000)
        until { Box.history.value.any { it.down > 0 } }
        assertEquals(Speed(1000, 3000), Box.session.value)
        // Today's usage is the sum of both directions: 1000 + 3000 = 4000.
        assertEquals(4000L, runBlocking { Repo.usage() }.today.total)
        // The per-node total may be recorded after the day's total, so this line polls until the
        // only node is 甲 with 4000.
        until { runBlocking { Repo.usage() }.nodes.singleOrNull()?.let { it.name to it.total } == ("甲" to 4000L) }
    }

    @Test fun autoSelectPicksReachableNode() {
        // Port 0 binds a free loopback port; the socket listens for the whole block, so
        // connections to it succeed.
        ServerSocket(0, 8, InetAddress.getByName("127.0.0.1")).use { live ->
            online()
            // The first node, 断, is selected at connect; the test expects auto-select to end on 通,
            // the node on the listening port.
            connect(tun = false, "trojan://pw@127.0.0.1:9#断\ntrojan://pw@127.0.0.1:${live.localPort}#通")
            until { Box.status.value == Status.Started }
            assertEquals("通", Repo.allNodes.value.single { it.id == Repo.state.value.selectedId }.name)
        }
    }

    @Test fun autoSelectGivesUpWithoutNode() {
        ServerSocket(0, 8, InetAddress.getByName("127.0.0.1")).use { internet ->
            System.setProperty("nextbox.probes", "127.0.0.1:${internet.localPort}")
            online()
            connect(tun = false, "trojan://pw@127.0.0.1:9#断")
            // Box must both report no usable node and stop.
            until { Box.noNode.value != null && Box.status.value == Status.Stopped }
            assertTrue(Box.noNode.value!!.contains("都连不上"))
        }
    }
}
