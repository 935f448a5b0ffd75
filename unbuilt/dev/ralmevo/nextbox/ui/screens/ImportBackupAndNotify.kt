/*
 * Imports backup content with the chosen sections and the current password, then shows the outcome
 * as a toast.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import dev.ralmevo.nextbox.data.BackupParts
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

suspend fun importBackupAndNotify(
    content: String,
    sections: BackupParts,
    password: MutableState<String>,
    toast: Toaster,
) {
    // The password is read from UI state when the call runs, and copy keeps every other section
    // field unchanged.
    val withPassword = sections.copy(password = password.value)
    Repo.importBackup(content, withPassword)
        .onSuccess { toast.ok(it) }
        .onFailure { toast.error(it.message ?: T("恢复失败")) }
}
