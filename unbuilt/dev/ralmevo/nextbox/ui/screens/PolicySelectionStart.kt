/*
 * Starts a policy selection seeded with this policy's id, leaving an already active selection
 * untouched.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.ui.Selection
import unnamed.Callback

internal class PolicySelectionStart(
    private val policySel: Selection<Long>,
    private val p: PolicyView
) : Callback {
    override fun invoke() {
        if (!policySel.active) policySel.start(p.id)
    }
}
