/*
 * Suspending helper passing a target to Repo.setRoute as its first argument.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo

private suspend fun routeSectionSetTarget(target: String) { Repo.setRoute(target) }
