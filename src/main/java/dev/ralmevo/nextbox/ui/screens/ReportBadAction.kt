/*
 * Turns bad into a one-argument callback that takes a list of values and always uses the same
 * toaster.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

internal class ReportBadAction(
    private val toast: Toaster,
) : (List<String>) -> Unit {
    override fun invoke(values: List<String>) {
        bad(toast, values)
    }
}

/** Names the values that were not recognised, in an error toast. */
internal fun bad(toast: Toaster, values: List<String>) = toast.error(T("不认识：%s", values.joinToString("、")))
