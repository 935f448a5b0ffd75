/*
 * Renders one row of the policies list. It works out whether the policy is the selected one, is
 * being flashed, is marked in multi-select mode, is expanded, or is under a latency or speed test.
 * It then passes those flags and remembered callbacks to PolicyUseCard. A test of either kind
 * starts only when no test is running, and policyTest records which policy and which kind started
 * it, so only that row shows progress.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.data.AppState
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.Motion
import dev.ralmevo.nextbox.ui.Selection
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.theme.NbColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Item content for one row of the policies list. */
class NodesPolicyItem(
    private val items: List<PolicyView>,
    private val colors: NbColors,
    private val follow: Modifier,
    private val state: State<AppState>,
    private val flash: MutableState<Any?>,
    private val policySel: Selection,
    private val anyTest: Boolean,
    private val testing: State<Set<Long>>,
    private val speedActive: State<Boolean>,
    private val scope: CoroutineScope,
    private val toast: Toaster,
    private val nodeById: Map<Long, Profile>,
    private val runningNode: State<Long>,
    private val memberSort: MutableState<Map<Long, MemberSort>>,
    private val policyOpen: State<Set<Long>>,
    private val policyTest: MutableState<Pair<Long, String>?>,
    private val speedIds: MutableState<Set<Long>?>,
    private val speedFor: MutableLongState,
    private val dialog: MutableState<PolicyView?>
) {
    /**
     * Takes the LazyItemScope as an argument so animateItem can be applied inside with(itemScope).
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val p = items[index]
        val active = state.value.selectedPolicy == p.id
        // Matches the "p"-prefixed value the reveal collector writes, so a node id in flash never
        // lights a policy row.
        val isFlash = flash.value == "p${p.id}"
        // the border lights up in the accent colour while this policy is being revealed
        val f by animateColorAsState(if (isFlash) colors.accent else Color.Transparent, Motion.slow(), label = "plit")
        Box(
            with(itemScope) {
                Modifier.animateItem(
                    fadeInSpec = Motion.base(),
                    placementSpec = Motion.itemPlacement,
                    fadeOutSpec = Motion.fast()
                )
            }
                .then(follow)
                .border(2.dp, f, RoundedCornerShape(20.dp))
        ) {
            // Only the active policy reports a running node; the other rows pass 0.
            val runningNodeId = if (active) runningNode.value else 0L
            val selectMode = policySel.active
            val sel = policySel.has(p.id)
            // A policy with no stored sort falls back to a default MemberSort.
            val memSort = memberSort.value[p.id] ?: MemberSort()
            val expanded = Prefs.isPolicyOpen(policyOpen.value, p.id)
            // Both parts are needed because policyTest keeps the last started test after it ends,
            // so the row also checks that tests are still running.
            val latTesting = policyTest.value == p.id to "lat" && testing.value.isNotEmpty()
            val spdTesting = policyTest.value == p.id to "spd" && speedActive.value
            val onLatency: () -> Unit = remember(testing, speedActive, p) {
                {
                    // The check reads the State objects at click time rather than captured flags,
                    // so a test started since the last recomposition blocks a second one.
                    if (testing.value.isEmpty() && !speedActive.value) {
                        policyTest.value = p.id to "lat"
                        Repo.testLatency(p.members)
                    }
                }
            }
            val onSpeed: () -> Unit = remember(speedActive, testing, p) {
                {
                    if (!speedActive.value && testing.value.isEmpty()) {
                        // No speed test starts here; the row only stores the member ids and the
                        // owning policy id, then opens the dialog with p.
                        speedIds.value = p.members.toSet()
                        speedFor.longValue = p.id
                        dialog.value = p
                    }
                }
            }
            // The third flag is true only when no test of any kind is running.
            val tests = MemberTests(latTesting, spdTesting, !anyTest, onLatency, onSpeed)
            val onSelect: () -> Unit = remember(policySel, p, scope, active, toast) {
                {
                    if (policySel.active) policySel.toggle(p.id)
                    else scope.launch {
                        // Tapping the active policy sends 0L, which clears the selection. A
                        // failure shows a toast, with a fixed message when the exception has none.
                        Repo.selectPolicy(if (active) 0L else p.id)
                            .onFailure { toast.show(it.message ?: "Couldn't switch policy") }
                    }
                }
            }
            val onPick: (Long) -> Unit = remember(scope, p) {
                { nodeId -> scope.launch { Repo.selectPolicyNode(p.id, nodeId) } }
            }
            val onLongPress: () -> Unit = remember(policySel, p) {
                { policySel.toggle(p.id) }
            }
            val nodeAt: (Long) -> Profile? = remember(nodeById) {
                { id -> nodeById[id] }
            }
            val hasNode: (Long) -> Boolean = remember(nodeById) {
                { id -> nodeById.containsKey(id) }
            }
            // The + builds a new map that adds or replaces this policy's entry, so the state
            // receives a new value rather than a mutated one.
            val onSort: (MemberSort) -> Unit = remember(p) {
                { sort -> memberSort.value = memberSort.value + (p.id to sort) }
            }
            val onToggleOpen: () -> Unit = remember(p) {
                { Prefs.togglePolicyOpen(p.id) }
            }
            // Ids with no loaded profile are dropped, so the card never receives nulls.
            val nodesOf: (List<Long>) -> List<Profile> = remember(nodeById) {
                { ids -> ids.mapNotNull { nodeById[it] } }
            }
            PolicyUseCard(
                p,
                active,
                runningNodeId,
                onSelect,
                onPick,
                selectMode,
                sel,
                onLongPress,
                nodeAt,
                hasNode,
                memSort,
                onSort,
                tests,
                expanded,
                onToggleOpen,
                nodesOf
            )
        }
    }
}
