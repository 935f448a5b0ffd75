/*
 * Click callback that passes the row's package name to onPick.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.bg.AppTraffic

internal class PickAppAction(
    private val onPick: (String) -> Unit,
    private val u: AppTraffic.Use,
) : () -> Unit {
    override fun invoke() {
        onPick(u.pkg)
    }
}
