/*
 * Passes the first value of the modes entry at index to Repo.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo

internal suspend fun setRouteModeAction(index: Int) {
    Repo.setRouteMode(modes[index].first)
}
