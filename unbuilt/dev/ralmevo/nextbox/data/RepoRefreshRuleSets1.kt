/*
 * Asks Nbcore to refresh rule sets in the repo's rule-set directory through the subscription
 * proxy, and reloads the service only when something was written.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.nbcore.Nbcore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 通过订阅代理更新规则集；失败按没有更新处理。 */
internal suspend fun refreshRuleSets1() {
    val written = runCatching {
        Nbcore.refreshRuleSets(Repo.ruleSetDir, Box.subscriptionProxy())
    }.getOrDefault(0)
    // 有更新时在主线程重载正在运行的服务。
    if (written > 0) withContext(Dispatchers.Main) { Box.reloadIfRunning() }
}
