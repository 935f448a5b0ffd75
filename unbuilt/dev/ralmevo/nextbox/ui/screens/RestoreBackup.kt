/*
 * Restores from backup text: decrypts it with the password, then hands the JSON to Repo and toasts
 * the result.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T

private suspend fun restoreBackup(toast: (String) -> Unit, text: String, pw: String) {
    val json = decryptBackup(text, pw)
    if (json == null) {
        toast(T("密码不对，或者文件已损坏"))
        return
    }
    Repo.restore(json)
        .onSuccess { toast(T("已从备份恢复")) }
        .onFailure { toast(it.message ?: T("恢复失败")) }
}
