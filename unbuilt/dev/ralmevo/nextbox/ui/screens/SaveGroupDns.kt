/*
 * Saves a group's remote DNS and resolver through Repo, keyed by the group's id.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

/** 保存分组的 DNS 设置，失败时提示。 */
internal suspend fun saveGroupDns(g: Group, remote: String, resolver: String, toast: Toaster) {
    // A failure without a message falls back to T of fixed text.
    Repo.setGroupDns(g.id, remote, resolver).onFailure { toast.error(it.message ?: T("保存失败")) }
}
