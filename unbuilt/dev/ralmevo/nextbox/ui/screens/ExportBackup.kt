/*
 * Exports a backup to a URI: takes the plain backup from Repo, encrypts it only when a password is
 * set, writes it as UTF-8 and toasts the outcome.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T

private suspend fun exportBackup(context: Context, uri: Uri, exportPassword: MutableState<String>, toast: (String) -> Unit) {
    Repo.backup()
        .onSuccess { plain ->
            val text = if (exportPassword.value.isEmpty()) plain
                       else encryptBackup(plain, exportPassword)
            exportPassword.value = ""   // 密码用完就清掉
            // Only opening and writing are caught here; a null stream writes nothing.
            runCatching {
                context.contentResolver.openOutputStream(uri)?.use {
                    it.write(text.toByteArray(Charsets.UTF_8))
                }
            }.onSuccess { toast(T("已导出备份")) }
                .onFailure { toast(it.message ?: T("导出失败")) }
        }
        .onFailure { toast(it.message ?: T("导出失败")) }
}
