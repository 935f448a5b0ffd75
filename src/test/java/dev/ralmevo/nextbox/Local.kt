/*
 * Test helpers that keep the app's network use on this machine: a local HTTP server, and the
 * settings that point the update check and the reachability probes at a closed local port; a
 * network with internet access for auto-select, a looper wait, and stopping Box after a test.
 */
package dev.ralmevo.nextbox

import android.net.NetworkCapabilities
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.Status
import dev.ralmevo.nextbox.data.Prefs
import java.net.InetSocketAddress
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Serves what [body] gives at every path on 127.0.0.1 until stopped. */
fun serve(body: () -> String): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { ex ->
        val b = body().toByteArray()
        ex.sendResponseHeaders(200, b.size.toLong())
        ex.responseBody.use { it.write(b) }
    }
    start()
}

val HttpServer.url get() = "http://127.0.0.1:${address.port}/"

/** Nothing listens on port 9 here: a check, probe or download that runs anyway fails at once (or goes to the node under test). */
fun localOnly() {
    System.setProperty("nextbox.updateUrl", "http://127.0.0.1:9/")
    System.setProperty("nextbox.probes", "127.0.0.1:9")
    System.setProperty("nextbox.speedUrl", "http://127.0.0.1:9/")
    System.setProperty("nextbox.unlockUrl", "http://127.0.0.1:9/")
}

/** The phone has a network with internet access, which auto-select checks first; auto-select is on. */
fun online() {
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(App.connectivity).setNetworkCapabilities(App.connectivity.activeNetwork, caps)
    Prefs.setAutoSelect(true)
}

/** Runs the main looper until [done], for at most [seconds]; [why] says what was left when it timed out. */
fun until(seconds: Int = 10, why: () -> String = { "timed out" }, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        check(System.currentTimeMillis() < end, why)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Stops Box and waits until it is Stopped, so that the next test starts with none running. */
fun stopBox() {
    Box.stop()
    until { Box.status.value == Status.Stopped }
}
