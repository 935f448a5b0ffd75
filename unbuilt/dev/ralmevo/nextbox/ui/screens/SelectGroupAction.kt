package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.StateHolder

internal class SelectGroupAction(
    private val scope: CoroutineScope,
    private val picked: StateHolder,
    private val group: Group,
) : () -> Unit {
    override fun invoke() {
        // The selection is cleared synchronously, before the group switch is even launched.
        setPicked(picked, null)
        scope.launch { Repo.selectGroup(group.id) }
    }
}
