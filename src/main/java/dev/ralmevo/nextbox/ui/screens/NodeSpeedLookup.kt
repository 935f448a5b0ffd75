/*
 * Looks up a node's speed by id, giving 0 when absent.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile

internal class NodeSpeedLookup(
    private val nodeById: Map<Long, Profile>
) : Function1<Long, Long> {
    override fun invoke(it: Long): Long = nodeById[it]?.speed ?: 0
}
