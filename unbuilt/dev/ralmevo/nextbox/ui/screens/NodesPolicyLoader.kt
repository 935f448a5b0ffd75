/*
 * Invoking it suspends the caller until Repo finishes loading policy groups.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import kotlinx.coroutines.CoroutineScope

/** 异步加载策略分组；返回的结果不做处理。 */
class NodesPolicyLoader : (suspend (CoroutineScope) -> Unit) {

    override suspend fun invoke(scope: CoroutineScope) {
        Repo.loadPolicies()
    }
}
