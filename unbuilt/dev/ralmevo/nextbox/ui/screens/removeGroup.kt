/*
 * Deletes the given group through Repo, identified only by its id.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.Repo

suspend fun removeGroup(group: Group) {
    Repo.deleteGroup(group.id)
}
