package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo

/**
 * Suspends until Repo.setRoute returns, so call it from a coroutine.
 */
private suspend fun applyRoute(on: Boolean) {
    // The first parameter keeps its default value
    Repo.setRoute(on = on)
}
