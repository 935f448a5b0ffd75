/*
 * Saves the parsed rules and passes the current scenes back unchanged.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Settings

/** 用解析结果保存规则，场景保持不变。 */
suspend fun saveRulesText(p: Route.Parsed, s: Settings) {
    Repo.saveRules(p.rules, s.scenes)
}
