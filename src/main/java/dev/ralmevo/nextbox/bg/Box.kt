/*
 * Holds the box service's process-wide state as private mutable flows, which the service side
 * writes and the UI reads through the matching read-only flows. `start` chooses the VPN or proxy
 * service class from the TUN setting and launches it as a foreground service. `stop` and
 * `reloadIfRunning` act only through the current `runner`. A mode or scope change while running is
 * handled by stopping the runner and starting again from its stop callback.
 */
package dev.ralmevo.nextbox.bg

import android.content.Context
import android.content.Intent
import dev.ralmevo.nextbox.App
import dev.ralmevo.nextbox.data.Repo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide state of the box service and lifecycle of its runner.
 */
object Box {
    /** Core memory use, goroutine count and connection count. */
    data class CoreStats(val memory: Long = 0, val goroutines: Int = 0, val connections: Int = 0)

    /**
     * `start` proceeds only from `Stopped`, and `isRunning` is true only in `Started`.
     */
    internal val _status = MutableStateFlow(Status.Stopped)
    val status = _status.asStateFlow()

    internal val _error = MutableStateFlow<String?>(null)
    val error = _error.asStateFlow()

    internal val _startedAt = MutableStateFlow(0L)
    val startedAt = _startedAt.asStateFlow()

    internal val _speed = MutableStateFlow(Speed(0, 0))
    val speed = _speed.asStateFlow()

    // Core memory use, goroutine count and connection count.
    internal val _core = MutableStateFlow(CoreStats())
    val core = _core.asStateFlow()

    /** Traffic of the current session. */
    internal val _session = MutableStateFlow(Speed(0, 0))
    val session = _session.asStateFlow()

    /** Rolling throughput history, 60 entries. */
    internal val _history = MutableStateFlow<List<Speed>>(ArrayList<Speed>(60).apply { repeat(60) { add(Speed(0, 0)) } })
    val history = _history.asStateFlow()

    internal val _lookupHint = MutableStateFlow<Pair<Long, String>?>(null)
    val lookupHint = _lookupHint.asStateFlow()

    internal val _notice = MutableStateFlow<String?>(null)
    val notice = _notice.asStateFlow()

    internal val _noNode = MutableStateFlow<String?>(null)
    val noNode = _noNode.asStateFlow()

    /** Name of the current node. */
    internal val _nodeName = MutableStateFlow("")
    val nodeName = _nodeName.asStateFlow()

    internal val _via = MutableStateFlow("")
    val via = _via.asStateFlow()

    internal val _runningNode = MutableStateFlow(0L)
    val runningNode = _runningNode.asStateFlow()

    /**
     * Null when no runner exists, in which case `stop` and `reloadIfRunning` do nothing. It is
     * volatile because several threads read it.
     */
    @Volatile internal var runner: BoxRunner? = null
    @Volatile internal var ownerLookup = false

    @Volatile var coreStartedAt = 0L
        internal set

    /** Clears the lookup hint. */
    fun clearLookupHint() { _lookupHint.value = null }

    /** Clears the no-node state. */
    fun clearNoNode() { _noNode.value = null }

    /** Clears the notice. */
    fun clearNotice() { _notice.value = null }

    /**
     * Any status other than `Started` counts as not running.
     */
    val isRunning: Boolean get() = _status.value == Status.Started

    /** Restarts the runner when the mode or scope changed, otherwise reloads it. No-op when not running. */
    fun reloadIfRunning() {
        val r = runner ?: return
        if (_status.value != Status.Started) return
        // A reload cannot switch between VPN and proxy, because the service class is fixed when
        // `start` runs. A changed mode or scope therefore needs a full stop and start.
        if (Repo.state.value.settings.tunEnabled != r.isVpn() || r.scopeChanged()) {
            // `start` returns early unless the status is `Stopped`, so the restart depends on this
            // callback running after the status is back to `Stopped`.
            r.stop { start() }; return
        }
        r.reload()
    }

    fun start(context: Context = App.app) {
        // Repeated calls while starting or running do not launch a second service.
        if (_status.value != Status.Stopped) return
        // Clears the previous failure so that a new attempt starts with no error shown.
        _error.value = null
        val cls = if (Repo.state.value.settings.tunEnabled) VpnBoxService::class.java
        else ProxyBoxService::class.java
        // Android requires a service started this way to call `startForeground` soon after it
        // starts.
        context.startForegroundService(Intent(context, cls))
    }

    fun stop() {
        runner?.stop()
    }

    /**
     * HTTP proxy address `http://127.0.0.1:mixedPort`, or `""` when not running
     * or running in TUN/VPN mode.
     */
    fun subscriptionProxy(): String =
        if (!isRunning || runner?.isVpn() != false) "" // stopped OR VPN (not proxy mode)
        else "http://127.0.0.1:" + Repo.state.value.settings.mixedPort

}
