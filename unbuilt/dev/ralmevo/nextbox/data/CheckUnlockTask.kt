/*
 * Runs an unlock check for a batch of ids through Nbtest and updates the shared Repo state as each
 * result arrives. For each result, it saves the decoded members on the node with a Unix-seconds
 * timestamp and removes that id from the run set. Errors from the check are swallowed, and the run
 * set is always emptied afterwards.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.nbtest.Nbtest
import dev.ralmevo.nextbox.nbcore.UnlockHandler
import kotlinx.coroutines.flow.update
import kotlinx.serialization.builtins.ListSerializer

internal suspend fun checkUnlockTask(ids: List<Long>) = try {
    Nbtest.unlockCheck(ids.joinToString(","), object : UnlockHandler {
        override fun onStart(count: Long) {}
        override fun onResult(id: Long, resultJson: String, error: String) {
            val now = System.currentTimeMillis() / 1000
            val members = runCatching {
                nbJson.decodeFromString(
                    ListSerializer(UnlockResult.serializer()), resultJson,
                )
            }.getOrNull()
            // If resultJson doesn't decode, the node keeps its earlier members and unlock time.
            if (members != null) {
                Repo.updateNode(id) { it.copy(members = members, unlock = now) }
            }
            // Done with this item regardless of success — pull it off the run set.
            Repo._unlockRun.update { it - id }
        }
    })
} catch (_: Throwable) {
} finally {
    // Clear any ids still left in the run set once the check is over.
    Repo._unlockRun.value = emptySet()
}
