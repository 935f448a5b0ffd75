/*
 * Maps a node id to its Profile from a fixed map, or to null when the id is missing.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile

class NodeLookup(
    private val nodeById: Map<Long, Profile>,
) : Function1<Long, Profile?> {
    override operator fun invoke(it: Long): Profile? = nodeById[it]
}
