/*
 * Checks a rule-set URL through Nbcore, via the subscription proxy; any exception becomes a failed
 * Result.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.nbcore.Nbcore

internal suspend fun checkRuleSetUrlTask(url: String): Result<Unit> =
    runCatching {
        Nbcore.checkRuleSetURL(Repo.ruleSetDir, url, Box.subscriptionProxy())
    }
