/*
 * Saves a group's edited name and URL, showing the failure message, or a translated default, as an
 * error toast.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

suspend fun saveGroupEdit(group: Group, name: String, url: String, toast: Toaster) {
    Repo.editGroup(group, name, url).onFailure { toast.error(it.message ?: T("保存失败")) }
}
