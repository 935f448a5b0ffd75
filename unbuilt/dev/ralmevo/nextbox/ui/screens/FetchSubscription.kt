/*
 * Adds a subscription via Repo, toasts its success text or failure message, then clears the
 * caller's progress state.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T

import androidx.compose.runtime.MutableState

internal suspend fun fetchSubscription(
    name: String,
    url: String,
    toast: (String) -> Unit,
    updating: MutableState<Boolean>,
    fetching: MutableState<String?>,
) {
    Repo.addSubscription(name, url)
        .onSuccess { toast(it) }
        .onFailure { toast(T("获取订阅失败：") + (it.message ?: T("未知错误"))) }
    // Reached after either Result outcome, so progress clears on failure too.
    updating.value = false
    fetching.value = null
}
