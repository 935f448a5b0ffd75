/*
 * Suspending helper that sets the route's bypass flag through Repo.setRoute.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo

private suspend fun routeSectionSetBypass(bypass: Boolean) {
    Repo.setRoute(bypass = bypass)
}
