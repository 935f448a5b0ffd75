/*
 * Applies the route mode held in the modeOptions pair at index.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo

private suspend fun selectRouteMode(index: Int) {
    val mode = modeOptions[index].second
    Repo.setRouteMode(mode)
}
