/*
 * Picks subscription groups that are older than the configured number of hours, updates them
 * inside reloadIfConfigChanges, then refreshes state; autoUpdating stops runs from overlapping.
 */
package dev.ralmevo.nextbox.data

import kotlinx.coroutines.CoroutineScope

private suspend fun Repo.autoUpdateSubscriptionsImpl(scope: CoroutineScope) {
    val intervalHrs = Prefs.subAutoHours.value
    if (intervalHrs <= 0) return          // 0 = 关闭
    if (!autoUpdating.compareAndSet(false, true)) return
    try {
        val now = System.currentTimeMillis() / 1000
        // With 6 hours set, a group qualifies only when now - updatedAt >= 21600 seconds and it
        // has had no attempt in the last 3600 seconds.
        val due = _state.value.groups.filter { it.isSubscription &&
            (now - it.updatedAt) >= intervalHrs * 3600L &&
            (now - (lastAttempt[it.id] ?: 0L)) >= 3600L }   // 两次尝试至少间隔 1h
        if (due.isNotEmpty()) {
            reloadIfConfigChanges { autoUpdateSubscriptionsStep(due, now, scope) }
            try { refreshNow() } catch (_: Throwable) {}
        }
    } finally { autoUpdating.set(false) }
}
