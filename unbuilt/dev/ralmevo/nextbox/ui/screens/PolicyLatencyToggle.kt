/*
 * Press handler for a policy's latency test: it cancels any running test, or else starts one over
 * all of the policy's nodes.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Repo

class PolicyLatencyToggle(
    private val p: PolicyView,
    private val testing: State<Collection<*>>,
    private val speedActive: State<Boolean>,
    private val policyTest: MutableState<Pair<Long, String>?>,
) : () -> Unit {
    override fun invoke() {
        // With no test running but a speed test active, a press does nothing; policyTest is tagged
        // before the test starts.
        if (testing.value.isNotEmpty()) { Repo.cancelTest() }
        else if (!speedActive.value) { policyTest.value = p.id to "lat"; Repo.testLatency(p.nodes.map { it.id }) }
    }
}
