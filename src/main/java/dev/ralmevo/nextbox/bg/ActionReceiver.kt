/*
 * Handles three broadcast actions. A package replacement posts a notification, STOP stops Box, and
 * TOGGLE_ROUTE flips the bypass setting in the background. Any other action is ignored.
 */
package dev.ralmevo.nextbox.bg

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import kotlinx.coroutines.launch

class ActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_MY_PACKAGE_REPLACED ->
                Notifier.updated(context)
            STOP -> Box.stop()
            // 通知按钮:翻转「绕过中国直连」设置。经 goAsync 异步写入,完成后再 finish。
            TOGGLE_ROUTE -> {
                val pending = goAsync()
                Repo.scope.launch {
                    // Writes the negation of the value read here, so two quick taps launch two
                    // separate flips.
                    Repo.setBypass(!Prefs.bypassCn.value)
                    pending.finish()
                }
            }
        }
    }

    companion object {
        /**
         * These strings must match the actions on the intents that target this receiver.
         */
        const val STOP = "dev.ralmevo.nextbox.STOP"
        const val TOGGLE_ROUTE = "dev.ralmevo.nextbox.TOGGLE_ROUTE"
    }
}
