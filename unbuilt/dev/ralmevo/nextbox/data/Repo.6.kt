/*
 * Groups suspend entry points for data operations and, after a successful policy or DNS change,
 * reloads the running core through Box; outcomes come back as Result values.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.bg.Box
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable

object Repo {
    suspend fun updateSubscription(id: Long): Result<Unit> =
        reloadIfConfigChanges { updateCurrentSubscription(id) }

    /**
     * Runs on the IO dispatcher so the status read stays off the caller's thread.
     */
    suspend fun usage(): UsageStatusData = withContext(Dispatchers.IO) { currentUsageStatus() }

    // The running core is reloaded only when the change succeeded.
    suspend fun usePolicy(id: Long): Result<Unit> {
        val result = call { applyPolicy(id) }
        if (result.isSuccess) Box.reloadIfRunning()
        return result
    }
    /**
     * Follows the same success-only reload rule as usePolicy.
     */
    suspend fun useSubscriptionDns(groupId: Long, customEdge: Boolean): Result<Unit> {
        val result = call { applySubscriptionDns(groupId, customEdge) }
        if (result.isSuccess) Box.reloadIfRunning()
        return result
    }

    /**
     * Every field defaults to an empty string, so kotlinx.serialization accepts input that lacks
     * any of them.
     */
    @Serializable data class AdSource(val id: String = "", val name: String = "", val url: String = "", val note: String = "")

    @Serializable data class ChainInput(
        val id: Long,
        val groupId: Long,
        val name: String,
        val chain: List<Long>,
    )

    data class ExitState(val nodeId: Long, val session: Long, val info: ExitInfo?, val checking: Boolean, val at: Long) {
        val ok get() = info != null && info.error.isEmpty()
        /**
         * A null info or non-empty error gives 30000, a tenth of the 300000 a good result keeps,
         * so failures are rechecked sooner.
         */
        val validFor get() = if (ok) 300000L else 30000L
    }
}
