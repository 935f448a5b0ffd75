/*
 * Deletes the ids one by one and toasts each failure without stopping, then sets the selection
 * mode from Repo.policies.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.Selection
import dev.ralmevo.nextbox.ui.Toaster

/**
 * 删除所选策略：
 * 全删干净就退出策略多选模式；若仍有剩余策略则保持多选。
 */
internal suspend fun deletePolicies(
    ids: Set<Long>,
    policySel: Selection<Long>,
    toast: Toaster,
) {
    deleteAllPolicies(ids.toList(), toast)
    // This runs after all deletions, and start() is called even when selection is already active.
    if (Repo.policies.value.isEmpty()) policySel.stop() else policySel.start()
}
