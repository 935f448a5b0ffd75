/*
 * Updates each due subscription group through Nbcore. The attempt time is recorded before the
 * call, so even a failed update counts toward the one-hour retry gap.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.nbcore.Nbcore
import kotlinx.coroutines.CoroutineScope

internal suspend fun Repo.autoUpdateSubscriptionsStep(due: List<Group>, now: Long, scope: CoroutineScope) {
    for (group in due) {
        lastAttempt[group.id] = now
        try { Nbcore.updateSubscription(group.id, Box.subscriptionProxy()) } catch (_: Throwable) { /* 单个失败不打断其余 */ }
    }
}
