/*
 * Jumps the list to the last log line, and only after that scroll returns sets follow to true.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

internal suspend fun followLatest(
    state: LazyListState,
    logs: List<LogLine>,
    follow: MutableState<Boolean>,
) {
    state.scrollToItem(logs.lastIndex.coerceAtLeast(0))
    follow.value = true
}
