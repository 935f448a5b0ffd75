/*
 * Deletes the ids in order; a failure only toasts, and the loop goes on.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

/** 逐个删除给定的策略，失败时 toast 提示。 */
internal suspend fun deleteAllPolicies(ids: List<Long>, toast: Toaster) {
    ids.forEach { Repo.deletePolicy(it).onFailure { e -> toast.error(e.message ?: T("删除失败")) } }
}
