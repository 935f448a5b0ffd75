/*
 * Turns libbox command-client callbacks into Compose state. Log batches and connection events are
 * read from their iterators on the calling thread and reduced to plain lists. Each batch is then
 * applied to the shared logs list or conns map inside one main.post block, so all changes to those
 * snapshot collections happen in that block. Callbacks other than logs and connection events do
 * nothing.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import dev.ralmevo.nextbox.bg.toList
import dev.ralmevo.nextbox.libbox.CommandClientHandler
import dev.ralmevo.nextbox.libbox.ConnectionEvents
import dev.ralmevo.nextbox.libbox.LogIterator
import dev.ralmevo.nextbox.libbox.OutboundGroupIterator
import dev.ralmevo.nextbox.libbox.OutboundGroupItemIterator
import dev.ralmevo.nextbox.libbox.StatusMessage
import dev.ralmevo.nextbox.libbox.StringIterator

// Receives live log lines and connection events from the libbox command server.
internal class ActivityCommandHandler(
    private val logs: SnapshotStateList<LogLine>,
    private val conns: SnapshotStateMap<String, Conn>,
) : CommandClientHandler {
    override fun writeLogs(iterator: LogIterator?) {
        iterator ?: return
        val arr = mutableListOf<LogLine>()
        // Only entries with level 3 or lower are kept, and a null message becomes an empty string.
        while (iterator.hasNext()) iterator.next().takeIf { it.level <= 3 }?.let { arr += logLine(it.level, it.message ?: "") }
        // A batch that is entirely filtered out posts nothing. With 480 lines held and 40
        // arriving, size reaches 520 and the oldest 20 are removed.
        if (arr.isNotEmpty()) main.post {
            logs.addAll(arr)
            // Keep only the newest MAX_LOG_LINES (500) lines.
            if (logs.size > MAX_LOG_LINES) logs.removeRange(0, logs.size - MAX_LOG_LINES)
        }
    }
    override fun clearLogs() { main.post { logs.clear() } }
    override fun writeConnectionEvents(events: ConnectionEvents?) {
        events ?: return
        val reset = events.reset
        val removed = mutableListOf<String>()
        val traffic = mutableListOf<Triple<String, Long, Long>>()
        val updated = mutableListOf<Conn>()
        val iterator = events.iterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            val connection = event.connection
            // Branch order matters. Type 2 removes by event id before the connection is looked at.
            // An event with no connection carries only traffic for an id. A connection with a
            // nonzero closedAt is treated as removed.
            when {
                event.type == 2L -> removed += event.id
                connection == null -> traffic += Triple(event.id, event.uplinkDelta, event.downlinkDelta)
                connection.closedAt != 0L -> removed += connection.id
                else -> updated += Conn(
                    id = connection.id,
                    pkg = connection.processInfo?.packageNames()?.toList()?.firstOrNull() ?: "",
                    network = connection.network.uppercase(),
                    destination = connection.displayDestination(),
                    rule = connection.rule,
                    outbound = connection.outbound,
                    step = buildList<String> {
                        // step is the first chain entry that starts with nb-step:, or empty when
                        // no entry does.
                        val chain = connection.chain()
                        while (chain.hasNext()) add(chain.next())
                    }.firstOrNull { it.startsWith("nb-step:") }.orEmpty(),
                    up = connection.uplink,
                    down = connection.downlink,
                    createdAt = connection.createdAt,
                )
            }
        }
        // The order is reset, traffic, upserts, then removals. An id that is both removed and
        // updated in one batch ends up absent. Traffic for an id that only arrives by upsert in
        // the same batch is dropped. Traffic is added to the stored uplink and downlink.
        main.post {
            if (reset) conns.clear()
            for ((id, up, down) in traffic) {
                val conn = conns[id]
                if (conn != null) conns[id] = conn.copy(up = conn.up + up, down = conn.down + down)
            }
            for (conn in updated) conns[conn.id] = conn
            for (id in removed) conns.remove(id)
        }
    }
    override fun writeStatus(message: StatusMessage?) {}
    override fun writeGroups(iterator: OutboundGroupIterator?) {}
    override fun initializeClashMode(
        modes: StringIterator?,
        mode: String?
    ) {
        // Not needed
    }

    override fun updateClashMode(mode: String?) {
        // Not needed
    }

    override fun connected() {}
    override fun disconnected(message: String?) {}
    override fun writeOutbounds(iterator: OutboundGroupItemIterator?) {}
    override fun setDefaultLogLevel(level: Int) {}
}
