/*
 * Updates rule sets and shows the outcome as a toast; a failure with no message shows a fixed
 * fallback text.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

suspend fun updateRuleSetsAndNotify(toast: Toaster) {
    Repo.updateRuleSets()
        .onSuccess { toast.ok(it) }
        .onFailure { toast.error(it.message ?: T("更新失败")) }
}
