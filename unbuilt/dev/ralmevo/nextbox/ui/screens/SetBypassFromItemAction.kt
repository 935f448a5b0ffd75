/*
 * Writes the given bypass flag to Repo as is, without negating it.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo

internal suspend fun setBypassFromItemAction(b: Boolean) {
    Repo.setBypass(b)
}
