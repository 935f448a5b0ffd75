/*
 * Turns bad into a one-argument callback that takes a list of values and always uses the same
 * toaster.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.ui.Toaster

internal class ReportBadAction(
    private val toast: Toaster,
) : (List<String>) -> Unit {
    override fun invoke(values: List<String>) {
        bad(toast, values)
    }
}
