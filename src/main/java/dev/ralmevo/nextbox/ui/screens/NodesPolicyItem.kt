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
import dev.ralmevo.nextbox.ui.Sorting
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.theme.NbColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Item content for one row of the policies list. */
internal class NodesPolicyItem(
    private val items: List<PolicyView>,
    private val colors: NbColors,
    private val follow: Modifier,
    private val state: State<AppState>,
    private val flash: MutableState<Any?>,
    private val policySel: Selection<Long>,
    private val anyTest: Boolean,
    private val testing: State<Set<Long>>,
    private val speedActive: State<Boolean>,
    private val scope: CoroutineScope,
    private val toast: Toaster,
    private val nodeById: Map<Long, Profile>,
    private val runningNode: State<Long>,
    private val memberSort: MutableState<Map<Long, MemberSort>>,
    private val policyOpen: State<String>,
    private val policyTest: MutableState<Pair<Long, String>?>,
    private val speedIds: MutableState<List<Long>?>,
    private val speedFor: MutableLongState,
    private val dialog: MutableState<String?>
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
                    // so a test started since the last recomposition blocks a second one. A press
                    // while a latency test runs cancels it; with no test running but a speed test
                    // active, a press does nothing. policyTest is tagged before the test starts.
                    if (testing.value.isNotEmpty()) { Repo.cancelTest() }
                    else if (!speedActive.value) { policyTest.value = p.id to "lat"; Repo.testLatency(p.nodes.map { it.id }) }
                }
            }
            val onSpeed: () -> Unit = remember(speedActive, testing, p) {
                {
                    // A press cancels an active speed test, or else, when no test is running,
                    // stores the policy's node ids and id and opens the speed dialog. If another
                    // test is running while no speed test is active, a press does nothing.
                    if (speedActive.value) Repo.cancelTest()
                    else if (testing.value.isEmpty()) { speedIds.value = p.nodes.map { it.id }; speedFor.longValue = p.id; dialog.value = "speed" }
                }
            }
            // The third flag is true only when no test of any kind is running.
            val tests = MemberTests(latTesting, spdTesting, !anyTest, onLatency, onSpeed)
            val onSelect: () -> Unit = remember(policySel, p, scope, active, toast) {
                {
                    // While a selection is active, taps only edit the selection and never switch
                    // policy.
                    if (policySel.active) policySel.toggle(p.id)
                    else scope.launch {
                        // Tapping the policy already in use sends 0, which goes with the
                        // back-to-single-node message. The policy reload below runs whether the
                        // switch succeeds or fails.
                        Repo.usePolicy(if (active) 0L else p.id).onSuccess {
                            toast.ok(if (active) T("已改回单个节点") else T("已改用分组代理“%s”", p.name))
                        }.onFailure { toast.error(it.message ?: T("切换失败")) }
                        // 重新加载分组，刷新使用状态。
                        Repo.loadPolicies()
                    }
                }
            }
            // Launches Repo.selectPolicyNode with this policy's id and the picked node id,
            // returning without waiting for it.
            val onPick: (Long) -> Unit = remember(scope, p) {
                { nodeId -> scope.launch { Repo.selectPolicyNode(p.id, nodeId) } }
            }
            // Starts a policy selection seeded with this policy's id, leaving an already active
            // selection untouched.
            val onLongPress: () -> Unit = remember(policySel, p) {
                { if (!policySel.active) policySel.start(p.id) }
            }
            // Lookups by node id: the latency and the speed give 0 when absent, the Profile null.
            val latencyOf: (Long) -> Int = remember(nodeById) { { id -> nodeById[id]?.latency ?: 0 } }
            val speedOf: (Long) -> Long = remember(nodeById) { { id -> nodeById[id]?.speed ?: 0 } }
            val profileOf: (Long) -> Profile? = remember(nodeById) { { id -> nodeById[id] } }
            // Cycles this policy's member sort when a sort key is chosen. The + builds a new map
            // that adds or replaces this policy's entry, so the state receives a new value rather
            // than a mutated one.
            val onSort: (String) -> Unit = remember(p) {
                { key ->
                    // A key other than the stored one starts its direction from empty.
                    val cur = memberSort.value[p.id]?.let { s -> if (s.by == key) s.dir else "" } ?: ""
                    val nx = when (key) {
                        "speed" -> Sorting.nextHighFirst(cur)
                        else -> Sorting.next(cur)
                    }
                    // When the direction cycles back to empty, the key is cleared too.
                    memberSort.value = memberSort.value + (p.id to MemberSort(if (nx.isEmpty()) "" else key, nx))
                }
            }
            // Flips whether this policy is open, through Prefs, keyed by the policy id.
            val onToggleOpen: () -> Unit = remember(p) {
                { Prefs.togglePolicyOpen(p.id) }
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
                latencyOf,
                speedOf,
                memSort,
                onSort,
                tests,
                expanded,
                onToggleOpen,
                profileOf
            )
        }
    }
}
