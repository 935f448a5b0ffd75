/*
 * Asks Repo to refresh a node's exit for a session, always passing true.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo

internal suspend fun exitLineRefresh(nodeId: Long, session: Long) {
    Repo.refreshExit(nodeId, session, true)
}
