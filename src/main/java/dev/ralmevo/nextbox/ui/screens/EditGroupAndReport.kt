/*
 * Saves a group's new name and URL through Repo and toasts the error message if saving fails.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T

internal suspend fun editGroupAndReport(
    group: Group,
    name: String,
    url: String,
    toast: (String) -> Unit,
) {
    // Success is silent; only a failed Result reaches the toast.
    Repo.editGroup(group, name, url)
        .onFailure { e -> toast(e.message ?: T("保存失败")) }
}
