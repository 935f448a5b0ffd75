/*
 * Looks up a node's latency by id, giving 0 when absent.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile

internal class NodeLatencyLookup(
    private val nodeById: Map<Long, Profile>
) : Function1<Long, Int> {
    override fun invoke(it: Long): Int = nodeById[it]?.latency ?: 0
}
