/*
 * Expects the flag as it is now and writes its negation to Repo.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo

// Toggles the current bypass setting.
internal suspend fun setBypassAction(bypass: Boolean) {
    Repo.setBypass(!bypass)
}
