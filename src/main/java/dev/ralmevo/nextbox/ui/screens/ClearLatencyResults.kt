/*
 * Clears the latency results of the given node ids through Repo and shows a toast with the count
 * on success.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import kotlinx.coroutines.CoroutineScope

internal class ClearLatencyResults(
    private val ids: List<Long>,
    private val toast: Toaster,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Only the first flag is set, the reverse of ClearSpeedResults; a count of zero shows no
        // toast, and a failure shows nothing.
        Repo.clearResults(ids, true, false).onSuccess { n ->
            if (n > 0) toast.ok(T("已清除 %d 个节点的延迟结果", n))
        }
    }
}
