/*
 * Creates a group through Repo and, on failure, toasts the error's message or a fixed fallback
 * text.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T

internal suspend fun addGroupAndReport(name: String, toast: (String) -> Unit) {
    Repo.addGroup(name)
        .onFailure { e -> toast(e.message ?: T("创建失败")) }
}
