/*
 * Launches Repo.selectPolicyNode with this policy's id and the picked node id, returning without
 * waiting for it.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PolicyNodeSelected(
    private val scope: CoroutineScope,
    private val p: PolicyView
) : Function1<Long, Unit> {
    override fun invoke(it: Long) {
        scope.launch { Repo.selectPolicyNode(p.id, it) }
    }
}
