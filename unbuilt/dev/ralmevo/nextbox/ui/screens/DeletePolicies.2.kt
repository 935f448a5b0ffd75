/*
 * Deletes the given policy ids one at a time, then always calls stop on the selection.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.Selection
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

/** 逐个删除选中的策略，失败时提示，收尾退出选择。 */
suspend fun deletePolicies(
        ids: Set<Long>,
        policySel: Selection<Long>,
        toast: Toaster,
) {
    // A failed delete shows a toast but does not break the loop, so the remaining ids are still
    // tried.
    for (id in ids) Repo.deletePolicy(id).onFailure { toast.error(it.message ?: T("删除失败")) }
    policySel.stop()
}
