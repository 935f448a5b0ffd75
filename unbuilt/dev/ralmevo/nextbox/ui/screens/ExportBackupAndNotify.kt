/*
 * Exports the chosen backup sections as text to a document URI and shows the outcome as a toast.
 * The repository export and the stream write each report their own failure, and both password
 * fields are cleared only after the write succeeds.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import dev.ralmevo.nextbox.data.BackupParts
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

suspend fun exportBackupAndNotify(
    nodes: MutableState<Boolean>,
    rules: MutableState<Boolean>,
    other: MutableState<Boolean>,
    look: MutableState<Boolean>,
    pass: MutableState<String>,
    context: Context,
    dest: Uri,
    toast: Toaster,
    pass2: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    // Takes a snapshot of the four section toggles and the password when the call runs.
    val parts = BackupParts(
        nodes = nodes.value,
        rules = rules.value,
        other = other.value,
        look = look.value,
        password = pass.value,
    )
    Repo.exportBackup(parts)
        .onSuccess { content ->
            runCatching {
                // The content is encoded as UTF-8, and use closes the stream even if the write
                // throws.
                context.contentResolver.openOutputStream(dest)
                    ?.use { it.write(content.toByteArray(Charsets.UTF_8)) }
            }
                .onSuccess {
                    toast.ok(T("已导出备份"))
                    pass.value = ""
                    pass2.value = ""
                }
                .onFailure { toast.error(it.message ?: T("导出失败")) }
        }
        .onFailure { toast.error(it.message ?: T("导出失败")) }
    // Runs after both the success and failure paths, so the busy flag resets either way.
    busy.value = false
}
