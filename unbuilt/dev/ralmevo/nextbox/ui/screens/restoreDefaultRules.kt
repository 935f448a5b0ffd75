/*
 * Saves the given rules and scenes and shows a confirmation toast only on success; a failed save
 * is silent.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Rule
import dev.ralmevo.nextbox.data.Scene
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

private suspend fun restoreDefaultRules(rules: List<Rule>, scenes: List<Scene>, toast: Toaster) {
    Repo.saveRules(rules, scenes).onSuccess {
        toast.ok(T("已恢复默认分流规则"))
    }
}
