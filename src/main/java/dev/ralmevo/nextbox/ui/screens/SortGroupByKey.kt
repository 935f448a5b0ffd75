/*
 * Saves a group sort key and direction through Repo and shows a toast with the error if saving
 * fails.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import kotlinx.coroutines.CoroutineScope

class SortGroupByKey(
    private val dir: String,
    private val key: String,
    private val toast: Toaster,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // An empty direction saves an empty key as well, so key is only used when a direction is
        // set.
        Repo.sortGroup(if (dir.isEmpty()) "" else key, dir).onFailure { toast.error(it.message ?: T("保存失败")) }
    }
}
