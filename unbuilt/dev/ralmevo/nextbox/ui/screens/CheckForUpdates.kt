package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import dev.ralmevo.nextbox.data.Updater
import dev.ralmevo.nextbox.ui.T

private suspend fun checkForUpdates(toast: (String) -> Unit, checking: MutableState<Boolean>) {
    // A null release means already up to date; a found release shows nothing here.
    Updater.check(true)
        .onSuccess { rel ->
            if (rel == null) toast(T("已是最新版本"))
        }
        .onFailure { toast(T("检查更新失败：") + (it.message ?: it.javaClass.simpleName)) }
    // Reached after either result, so the in-progress flag always resets.
    checking.value = false
}
