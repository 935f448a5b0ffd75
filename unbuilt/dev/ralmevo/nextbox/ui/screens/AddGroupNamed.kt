/*
 * Creates a group through Repo.addGroup; only a failure is reported, as an error toast with
 * fallback text.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

/** 新建分组，失败时 toast 提示。 */
internal suspend fun addGroupNamed(name: String, toast: Toaster) {
    Repo.addGroup(name).onFailure { e -> toast.error(e.message ?: T("创建失败")) }
}
