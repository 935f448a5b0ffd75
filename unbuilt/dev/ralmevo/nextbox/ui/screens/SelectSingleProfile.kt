package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile
import unnamed.StateHolder

internal class SelectSingleProfile(
    private val p: Profile,
    private val picked: StateHolder,
) : () -> Unit {
    override fun invoke() {
        // Replaces the whole selection with just this profile's id.
        setPicked(picked, setOf(p.id))
    }
}
