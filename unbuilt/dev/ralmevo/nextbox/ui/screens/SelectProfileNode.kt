/*
 * Passes the profile's id to Repo.select and suspends until it returns.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo

internal suspend fun selectProfileNode(p: Profile) {
    Repo.select(p.id)
}
