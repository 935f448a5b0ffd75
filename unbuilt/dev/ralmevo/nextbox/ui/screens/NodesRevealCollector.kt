/*
 * Consumes reveal requests by first clearing the pending request, the picked item and the search
 * query. A policy target opens the Policies view and scrolls to that policy. A node target selects
 * the node's group, waits for the node to reach the filtered profiles, scrolls near it and flashes
 * it for 1.6 s. The flash state holds a "p"-prefixed string for policies and the raw node id for
 * nodes, and each row compares against its own form.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.foundation.lazy.LazyListState

internal class NodesRevealCollector(
    private val list: LazyListState,
    private val picked: MutableState<Long?>,
    private val query: MutableState<String?>,
    private val showPolicies: MutableState<Boolean>,
    private val flash: MutableState<Any?>,
    private val profiles: State<List<Profile>>
) : FlowCollector<NodesReveal.Target> {
    override suspend fun emit(value: NodesReveal.Target) {
        NodesReveal.request.value = null
        picked.value = null
        query.value = null
        val t = value
        // A nonzero policy id takes the policy path; otherwise t.node is looked up as a profile
        // id.
        if (t.policy != 0L) {
            // policy target: reveal it in the Policies view
            showPolicies.value = true
            Repo.loadPolicies()
            val pols =
                Repo.policies.value
            val idx =
                pols.indexOfFirst { it.id == t.policy }
            // A policy id missing from the loaded list ends the reveal with nothing scrolled or
            // flashed.
            if (idx < 0) return
            // Scroll one row above the match so it is not flush with the top; a match at index 0
            // stays at 0.
            val first = (idx - 1).coerceAtLeast(0)
            list.scrollToItem(first)
            flash.value = "p${t.policy}"
            // The flash clears after 1.6 s unless the coroutine is cancelled first.
            delay(1600)
            flash.value = null
            return
        }
        // node target: switch to the node list and the node's group, then scroll to + flash it
        showPolicies.value = false
        // An unknown node id ends the reveal before any group switch.
        val prof = Repo.allProfiles().firstOrNull {
            it.id == t.node
        } ?: return
        if (prof.groupId != Repo.state.value.currentGroupId) {
            Repo.selectGroup(prof.groupId)
        }
        // wait (at most 3s) for the node to show up in the filtered profiles;
        // give up if it never does
        val rows = withTimeoutOrNull(3000) {
            snapshotFlow { profiles.value }.first { ps -> ps.any { it.id == t.node } }
        } ?: return
        val idx = rows.indexOfFirst { it.id == t.node }
        // Example: updating contains -1 and the group is a subscription, so infoRows is 2; a node
        // at idx 5 then scrolls to 5 + 2 - 2 = 5.
        val update = if (Repo.updating.value.contains(-1L)) 1 else 0
        val curG = Repo.state.value.groups.firstOrNull { it.id == prof.groupId }
        val infoRows =
            update + (if (curG?.isSubscription == true) 1 else 0) // # non-node rows above profiles (update, sub info)
        // let the rows lay out for a frame before scrolling
        withFrameNanos { }
        val scrollTarget =
            (idx + infoRows - 2).coerceAtLeast(0) // -2: land a little above the node
        list.scrollToItem(scrollTarget)
        flash.value =
            t.node
        delay(1600)
        flash.value =
            null
    }
}
