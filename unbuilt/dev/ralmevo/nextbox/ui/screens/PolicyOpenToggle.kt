/*
 * Flips whether this policy is open, through Prefs, keyed by the policy id.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Prefs
import unnamed.Callback

internal class PolicyOpenToggle(
    private val p: PolicyView
) : Callback {
    override fun invoke() {
        Prefs.togglePolicyOpen(p.id)
    }
}
