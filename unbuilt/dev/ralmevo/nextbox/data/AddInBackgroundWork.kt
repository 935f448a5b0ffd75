/*
 * Runs addSubscription, posts its message as a success notice and calls askClashOnce for the
 * current group; on failure it posts the error message instead.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.ui.T
import kotlinx.coroutines.flow.update

private suspend fun Repo.addInBackgroundImpl(name: String, url: String) {
    try {
        val r = addSubscription(name, url)
        r.getOrNull()?.let { msg -> _notices.tryEmit(Repo.Notice(msg, true)); askClashOnce(_state.value.currentGroupId) }
            ?: r.exceptionOrNull()?.let { _notices.tryEmit(Repo.Notice(T("获取订阅失败：") + (it.message ?: T("未知错误")), false)) }
    } finally { _updating.update { (it - (-1L)) } }
}
