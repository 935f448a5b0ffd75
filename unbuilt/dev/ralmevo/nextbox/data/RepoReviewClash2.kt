/*
 * Sends a Clash preview result to a confirmation prompt or a notice, then clears the
 * subscription's updating mark.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.ui.T
import kotlinx.coroutines.flow.update

/**
 * 读取订阅的 Clash 分组和规则交给用户确认导入；不是 Clash 格式或读取失败时发通知。
 * 结束后把该订阅移出更新中集合。
 */
internal suspend fun reviewClash2(groupId: Long) {
    try {
        Repo.clashPreview(groupId, true).fold(
            onSuccess = { info ->
                if (info == null) Repo._notices.tryEmit(Repo.Notice(T("这个订阅不是 Clash 格式，没有分组和规则可以导入"), null))
                else Repo.askClash(groupId, info)
            },
            onFailure = { Repo._notices.tryEmit(Repo.Notice(it.message ?: T("读取失败"), false)) },
        )
    } finally {
        // Runs in finally, so the id is removed even on an exception or cancellation.
        Repo._updating.update { it - groupId }
    }
}
