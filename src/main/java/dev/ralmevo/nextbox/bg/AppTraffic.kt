/*
 * Aggregates connection events into per-package byte and connection counts. Open connections sit
 * in live, keyed by connection id, until they close; close then folds their bytes into the session
 * and today counters, and list adds the still-open bytes on top when publishing. start must run
 * first to set the file, load today's rows and clear state; onEvents then feeds events, and stop
 * folds in what is still open and saves. All entry points are synchronized because they share
 * these maps.
 */
package dev.ralmevo.nextbox.bg

import android.content.Context
import dev.ralmevo.nextbox.libbox.ConnectionEvents
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Per-app traffic totals aggregated from connection events, for the
 * running session and for the current day.
 *
 * Today totals persist across restarts in `app_traffic.tsv` in the app's
 * files directory.
 */
object AppTraffic {

    /**
     * Latest cumulative byte counts of one open connection, stored in live under the connection
     * id.
     */
    private class Live(val pkg: String, var up: Long, var down: Long)

    data class Use(val pkg: String, val up: Long, val down: Long, val conns: Int) {
        val total: Long get() = up + down
    }

    private val live = HashMap<String, Live>()

    /** pkg -> [up, down, conns] for the running session */
    private val session = HashMap<String, LongArray>()

    /** pkg -> [up, down, conns] for the current day; seeded from [file] */
    private val today = HashMap<String, LongArray>()
    private var day = ""

    private var file: File? = null
    private var published = 0L
    private var saved = 0L

    private val _session = MutableStateFlow<List<Use>>(emptyList())
    private val _today = MutableStateFlow<List<Use>>(emptyList())
    val sessionUse: StateFlow<List<Use>> = _session.asStateFlow()
    val todayUse: StateFlow<List<Use>> = _today.asStateFlow()

    private fun close(item: Live) {
        for (map in arrayOf(session, today)) {
            // Each closed connection counts once; e.g. up 100, down 50 added to [10, 20, 1] gives
            // [110, 70, 2].
            val v = map.getOrPut(item.pkg) { LongArray(3) }
            v[0] += item.up
            v[1] += item.down
            v[2] += 1
        }
    }

    private fun list(map: Map<String, LongArray>): List<Use> {
        val merged: HashMap<String, LongArray> = HashMap()
        // Cloned so that adding live bytes below never changes the stored totals.
        for ((pkg, v) in map) merged[pkg] = v.clone()
        for (item in live.values) {
            val v = merged.getOrPut(item.pkg) { LongArray(3) }
            v[0] += item.up
            v[1] += item.down
            v[2] += 1
        }
        return merged.map {
            val v = it.value
            Use(it.key, v[0], v[1], v[2].toInt())
        }.filter {
            it.total > 0
        }.sortedByDescending {
            it.total
        }
    }

    private fun load() {
        day = LocalDate.now().toString()
        today.clear()
        runCatching {
            val f = file
            if (f == null || !f.exists()) {
                return
            }
            f.readLines().forEach {
                val parts = it.split('\t')
                // Rows from other days are skipped; a number that fails to parse throws, and
                // runCatching ends the read with only the rows before it loaded.
                if (parts.size == 5 && parts[0] == day) {
                    today[parts[1]] = longArrayOf(parts[2].toLong(), parts[3].toLong(), parts[4].toLong())
                }
            }
        }
    }

    /** Publishes at most once every 2 s unless [force] is set. */
    private fun publish(force: Boolean = false) {
        val now = System.currentTimeMillis()
        // Throttles to one publish per 2 s, so an event within 2 s of the last publish updates
        // nothing visible.
        if (!force && now - published < 2_000) return
        published = now
        _session.value = list(session)
        _today.value = list(today)
        // Saving only happens through publish, at most once a minute, or from stop.
        if (now - saved > 60_000) save()
    }

    private fun rollDay() {
        val nowDay = LocalDate.now().toString()
        if (nowDay == day) return
        // An empty day means no day has been set yet, so today is kept as is.
        if (day.isNotEmpty()) today.clear()
        day = nowDay
    }

    private fun save() {
        saved = System.currentTimeMillis()
        val f = file ?: return
        // Writes the tab-separated layout that load parses. Bytes of still-open connections are
        // included, because it goes through list.
        val body = list(today).joinToString("\n") { "$day\t${it.pkg}\t${it.up}\t${it.down}\t${it.conns}" }
        runCatching { f.writeText(body) }
    }

    @Synchronized
    fun onEvents(events: ConnectionEvents) {
        rollDay()

        // After a reset, earlier live entries become orphans; any not reported again in this batch
        // are closed at the end.
        val orphans = if (events.reset) HashMap(live) else null
        if (events.reset) live.clear()

        val iter = events.iterator()
        while (iter.hasNext()) {
            val event = iter.next()
            val connection = event.connection

            if (event.type == 2L) { // removed
                live.remove(event.id)?.let(::close)
                continue
            }
            if (connection == null) { // updated: byte deltas only
                live[event.id]?.let {
                    it.up += event.uplinkDelta
                    it.down += event.downlinkDelta
                }
                continue
            }
            if (connection.closedAt != 0L) {
                (live.remove(connection.id) ?: orphans?.remove(connection.id))?.let {
                    it.up = connection.uplink
                    it.down = connection.downlink
                    close(it)
                }
                continue
            }
            // Still open, so it is no longer an orphan and gets a fresh entry with its current
            // totals.
            orphans?.remove(connection.id)
            // attributed to the first package of the owning process, or "" when unknown
            live[connection.id] = Live(
                connection.processInfo?.packageNames()?.toList()?.firstOrNull() ?: "",
                connection.uplink,
                connection.downlink,
            )
        }
        orphans?.values?.forEach(::close)
        publish()
    }

    @Synchronized
    fun start(context: Context) {
        file = File(context.filesDir, "app_traffic.tsv")
        live.clear()
        session.clear()
        load()
        publish(force = true)
    }

    @Synchronized
    fun stop() {
        for (item in live.values) {
            close(item)
        }
        live.clear()
        // Forced so the final totals are published even within the 2 s throttle.
        publish(force = true)
        save()
    }
}
