/*
 * Turns subscription DNS on or off for one group through Repo, keyed by id.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

/** 切换分组是否使用订阅 DNS，失败时提示。 */
internal suspend fun setSubscriptionDnsUse(g: Group, on: Boolean, toast: Toaster) {
    // Only a failure produces a toast, and success is silent.
    Repo.useSubscriptionDns(g.id, on).onFailure { toast.error(it.message ?: T("保存失败")) }
}
