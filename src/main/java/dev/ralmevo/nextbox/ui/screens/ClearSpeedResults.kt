/*
 * Clears the speed results of the given node ids through Repo and shows a toast with the count on
 * success.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import kotlinx.coroutines.CoroutineScope

internal class ClearSpeedResults(
    private val ids: List<Long>,
    private val toast: Toaster,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Only the second flag is set, the reverse of ClearLatencyResults; a count of zero shows
        // no toast, and a failure shows nothing.
        Repo.clearResults(ids, false, true).onSuccess { n ->
            if (n > 0) toast.ok(T("已清除 %d 个节点的测速结果", n))
        }
    }
}
