/*
 * Deletes a rule by writing back a copy of the current list that omits one position, and reports
 * success through the toaster.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.State
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

// Saves the rule list without the rule at [index].
internal suspend fun deleteRule(state: State<ScreenState>, index: Int, toast: Toaster, onClose: () -> Unit) {
    // An index outside the list drops nothing, yet the full list is still saved. On failure
    // nothing happens, so the screen stays open.
    Repo.saveRules(state.value.settings.rules.filterIndexed { ruleIndex, _ -> ruleIndex != index }).fold(
        onSuccess = {
            toast.ok(T("已删除"))
            onClose()
        },
        onFailure = {},
    )
}
