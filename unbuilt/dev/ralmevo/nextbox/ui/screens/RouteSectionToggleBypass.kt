/*
 * Flips bypass by reading the state when called and passing its inverse, true becoming false, to
 * Repo.setRoute.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.State
import dev.ralmevo.nextbox.data.Repo

private suspend fun routeSectionToggleBypass(bypass: State<Boolean>) {
    Repo.setRoute(bypass = !bypass.value)
}
