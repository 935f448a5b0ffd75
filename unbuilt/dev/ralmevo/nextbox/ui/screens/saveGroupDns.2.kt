/*
 * Saves a group's DNS server and shows any failure as an error toast.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

suspend fun saveGroupDns(group: Group, server: String, toast: Toaster) {
    // The group's current remote value is passed back unchanged, and a failure without a message
    // falls back to a translated default.
    Repo.setGroupDns(group.id, group.dns?.remote ?: "", server).onFailure { toast.error(it.message ?: T("保存失败")) }
}
