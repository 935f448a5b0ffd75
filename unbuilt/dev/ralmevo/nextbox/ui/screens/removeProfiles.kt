/*
 * Deletes every profile whose id is in the given set through Repo.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo

suspend fun removeProfiles(ids: Set<Long>) {
    Repo.deleteProfiles(ids)
}
