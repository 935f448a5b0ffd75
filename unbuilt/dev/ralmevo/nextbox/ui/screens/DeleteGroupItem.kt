package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.Repo

internal suspend fun deleteGroupItem(group: Group) {
    // Only the group's id reaches the repository; its other fields are unused.
    Repo.deleteGroup(group.id)
}
