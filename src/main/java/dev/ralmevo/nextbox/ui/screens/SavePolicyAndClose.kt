/*
 * Saves the policy's current value and closes on success; on failure it shows an error toast with
 * the failure message, or a fallback text when the message is null.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import dev.ralmevo.nextbox.data.Policy
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

internal suspend fun savePolicyAndClose(p: MutableState<Policy>, onClose: () -> Unit, toast: Toaster) {
    Repo.savePolicy(p.value).onSuccess { onClose() }.onFailure { toast.error(it.message ?: T("保存失败")) }
}
