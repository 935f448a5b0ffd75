/*
 * Clears latency and/or speed results for the ids, then refreshes Repo; the returned Result
 * reflects only the Nbcore call.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.nbcore.Nbcore
import kotlinx.coroutines.flow.update

internal suspend fun clearResultsTask(ids: List<Long>, latency: Boolean, speed: Boolean): Result<Int> {
    val ok = runCatching { Nbcore.clearResults(ids.joinToString(","), latency, speed) }
    // Local latencies are dropped even when the Nbcore call failed.
    if (latency) Repo._latencies.update { cur -> buildMap { putAll(cur); keys.removeAll(ids.toSet()) } }
    runCatching { Repo.refreshNow() }
    return ok
}
