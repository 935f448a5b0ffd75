/*
 * Adds a subscription from a URL through Nbcore and reacts to the decoded reply: it opens a name
 * prompt when one is needed, and otherwise posts a success notice and runs askClashOnce for the
 * current group.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.nbcore.Nbcore
import dev.ralmevo.nextbox.ui.T
import kotlinx.coroutines.flow.update

private suspend fun Repo.addAutoImpl(url: String, name: String) {
    try {
        val added = call { nbJson.decodeFromString(Repo.SubscriptionAdd.serializer(), Nbcore.addSubscriptionAuto(url, name, Box.subscriptionProxy())) }
        // When the call fails, getOrNull is null, so the elvis branch posts the error notice
        // instead.
        added.getOrNull()?.let { result ->
            if (result.needName) {
                // 需要名称时交给界面询问用户
                _nameAsk.value = Repo.NameAsk(url, result.suggest)
            } else {
                _notices.tryEmit(Repo.Notice(result.message, true)); askClashOnce(_state.value.currentGroupId)
            }
        }
            ?: added.exceptionOrNull()?.let { _notices.tryEmit(Repo.Notice(T("获取订阅失败：") + (it.message ?: T("未知错误")), false)) }
    } finally { _updating.update { (it - (-1L)) } }
}
