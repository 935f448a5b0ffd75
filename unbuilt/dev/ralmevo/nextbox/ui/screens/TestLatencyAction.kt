package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo

internal class TestLatencyAction(
    private val p: Profile,
) : () -> Unit {
    override fun invoke() {
        // Tests just this profile by wrapping its id in a one-element list.
        Repo.testLatency(listOf(p.id))
    }
}
