/*
 * Checks a rule-set URL through Repo and stores the outcome in a map, keyed by that URL.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T

// Records "ok" or the failure message for the checked URL.
internal suspend fun checkUrl(u: String, checks: MutableMap<String, String>) {
    // A later check of the same URL replaces the earlier entry. When the message is null, the text
    // from T is stored instead.
    Repo.checkRuleSetUrl(u).fold(
        onSuccess = { checks[u] = "ok" },
        onFailure = { checks[u] = it.message ?: T("下载失败") },
    )
}
