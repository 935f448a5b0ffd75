/*
 * Press handler for a policy's speed test: it cancels an active one, or else, when no test is
 * running, stores the policy's node ids and id and opens the speed dialog.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Repo

class PolicySpeedToggle(
    private val p: PolicyView,
    private val speedActive: State<Boolean>,
    private val testing: State<Collection<*>>,
    private val speedIds: MutableState<List<Long>>,
    private val speedFor: MutableLongState,
    private val dialog: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // If another test is running while no speed test is active, a press does nothing.
        if (speedActive.value) Repo.cancelTest()
        else if (testing.value.isEmpty()) { speedIds.value = p.nodes.map { it.id }; speedFor.longValue = p.id; dialog.value = "speed" }
    }
}
