/*
 * Moves the group's sort direction one step with Sorting.next and saves it through Repo.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.Sorting
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import kotlinx.coroutines.CoroutineScope

class SortGroupSave(
    private val group: Group,
    private val toast: Toaster,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val newDir = Sorting.next(group.sortDir)
        // The sort key is kept as it is; on failure the error message is shown, or a fixed
        // fallback text if there is none.
        Repo.sortGroup(group.sortBy, newDir)
            .onFailure { toast.error(it.message ?: T("保存失败")) }
    }
}
