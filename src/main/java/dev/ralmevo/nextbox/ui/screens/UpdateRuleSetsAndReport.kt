/*
 * Updates rule sets through Repo and toasts either the success message or the failure's message.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T

internal suspend fun updateRuleSetsAndReport(toast: (String) -> Unit) {
    Repo.updateRuleSets()
        .onSuccess { toast(it) }
        .onFailure { toast(it.message ?: T("更新失败")) }
}
