/*
 * Handles user actions on the nodes screen. It sends a group's menu action to the repository, a
 * dialog or a QR view, copies exported share links and shows a toast summary, and picks which top
 * bar to show. The top bar checks four modes in a fixed order: node selection, then policy
 * selection, then search, then the default bar. A non-null node selection therefore hides the
 * other three. The caller owns every Compose state holder, and the bar reads and writes them
 * directly, while tests and exports go through Repo.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import dev.ralmevo.nextbox.data.AppState
import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.Motion
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.NbMenu
import dev.ralmevo.nextbox.ui.Selection
import dev.ralmevo.nextbox.ui.SelectionTopBar
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.TopBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Turns one menu action string for a group into its effect. The unlock and test branches pass the
 * ids of every profile in profiles, not just this group's. Only the fallback branch stores the
 * group in menuGroup, so the speed branch opens its dialog without setting a group.
 */
internal fun groupAction(
    profiles: State<List<Profile>>,
    appState: State<AppState>,
    groupTestState: MutableState<*>,
    dialog: MutableState<String?>,
    qrShow: MutableState<QrShow?>,
    menuGroup: MutableState<Group?>,
    group: Group,
    action: String
) {
    when (action) {
        "qr-sub" -> qrShow.value = QrShow(group.displayName, group.url, subQrDetails(group), true)
        "unlock" -> Repo.checkUnlock(profiles.value.map { it.id })
        "update" -> Repo.updateInBackground(group.id)
        "test" -> testGroup(appState, groupTestState, profiles.value.map { it.id })
        "clash" -> Repo.reviewClash(group.id)
        "speed" -> dialog.value = "speed"
        else -> {
            // Any other action opens the dialog of that name for this group.
            menuGroup.value = group
            dialog.value = action
        }
    }
}

private fun copyLinks(scope: CoroutineScope, toast: Toaster, ids: Collection<Long>) {
    // Runs the export in the caller's scope and handles its Result: on success the text goes to
    // the clipboard, and on failure the toast shows the error message or a generic one.
    scope.launch {
        Repo.exportLinks(ids)
            .onSuccess { text ->
                // Each non-blank line is one node's share link.
                val copied = text.lines().count { it.isNotBlank() }
                copyToClipboard(text)
                // The copied count assumes one non-blank line per exported node. For example, 5
                // ids that export 3 lines give copied 3 and skipped 2, which picks the longer
                // message; if all 5 export, skipped is 0 and only the count is shown.
                val skipped = ids.size - copied
                toast.ok(
                    if (skipped > 0) {
                        T("已复制 %d 个节点的链接，跳过 %d 个没有分享链接的节点", copied, skipped)
                    } else {
                        T("已复制 %d 个节点的链接", copied)
                    }
                )
            }
            .onFailure { toast.error(it.message ?: T("导出失败")) }
    }
}

// Top bar of the nodes screen: node selection, policy selection, search, or the default bar.
@Composable
private fun NodesTopBar(
    visibleProfiles: List<Profile>,
    groupProfiles: List<Profile>,
    allProfiles: State<List<Profile>>,
    testTargets: List<Profile>,
    selection: Selection,
    selectedIds: MutableState<Set<Long>?>,
    policies: State<List<PolicyView>>,
    searchQuery: MutableState<String?>,
    searchFilter: MutableState<SearchFilter>,
    latencyTesting: State<Set<Long>>,
    speedTesting: State<Boolean>,
    testAllTargets: State<Boolean>,
    appState: State<AppState>,
    groupTestState: MutableState<*>,
    dialog: MutableState<String?>,
    menuOpen: MutableState<Boolean>,
    subtitle: @Composable () -> Unit,
    selectionActions: @Composable (Set<Long>) -> Unit,
    menuContent: @Composable () -> Unit
) {
    val selected = selectedIds.value
    when {
        selected != null -> {
            // The isNotEmpty check stops 0 of 0 from counting as all selected. Select-all toggles
            // between every visible id and an empty set, and an empty set still keeps selection
            // mode open; only null closes it.
            val allSelected = selected.size == visibleProfiles.size && visibleProfiles.isNotEmpty()
            SelectionTopBar(
                selected.size,
                allSelected,
                {
                    selectedIds.value =
                        if (allSelected) emptySet() else visibleProfiles.map { it.id }.toSet()
                },
                { selectedIds.value = null }
            ) { selectionActions(selected) }
        }
        // Policy selection is checked only when no node selection exists, and its select-all works
        // over the ids of the current policies.
        selection.active -> {
            val ids = policies.value.map { it.id }
            SelectionTopBar(
                selection.count,
                selection.all(ids),
                { selection.toggleAll(ids) },
                { selection.clear() }
            )
        }
        // A null query means search is off, while an empty string means search is open with
        // nothing typed.
        searchQuery.value != null -> {
            SearchTopBar(
                searchQuery.value ?: "",
                { searchQuery.value = it },
                {
                    searchQuery.value = null
                    // Closing search also resets the filter to its defaults, so the next search
                    // starts unfiltered.
                    searchFilter.value = SearchFilter()
                }
            )
            // The filter choices come from every profile when allGroups is set, and otherwise only
            // from the current group's profiles.
            SearchFilters(
                if (searchFilter.value.allGroups) allProfiles.value else groupProfiles,
                visibleProfiles.size,
                searchFilter.value,
                { searchFilter.value = it }
            )
        }
        else -> {
            TopBar(T("节点"), subtitle = subtitle) {
                // This shows the stop icon while any profile id is in the latency set, and the
                // start icon when the set is empty.
                AnimatedContent(
                    targetState = latencyTesting.value.isNotEmpty(),
                    transitionSpec = { ContentTransform(Motion.popIn(), Motion.popOut()) },
                    label = "lat"
                ) { testing ->
                    if (testing) {
                        BarIcon(NbIcons.Close, T("停止测延迟"), { Repo.cancelTest() })
                    } else {
                        BarIcon(NbIcons.Bolt, T("测延迟"), {
                            // A running speed test blocks the latency test.
                            if (!speedTesting.value) {
                                // testAllTargets chooses between testing every target through Repo
                                // and testing only the visible list through testGroup.
                                if (testAllTargets.value) {
                                    Repo.testLatency(testTargets.map { it.id })
                                } else {
                                    testGroup(appState, groupTestState, visibleProfiles.map { it.id })
                                }
                            }
                        })
                    }
                }
                AnimatedContent(
                    targetState = speedTesting.value,
                    transitionSpec = { ContentTransform(Motion.popIn(), Motion.popOut()) },
                    label = "spd"
                ) { testing ->
                    if (testing) {
                        BarIcon(NbIcons.Close, T("停止测下载速度"), { Repo.cancelTest() })
                    } else {
                        BarIcon(NbIcons.Download, T("测下载速度"), {
                            // The speed dialog opens only when no latency test is running and at
                            // least one target exists, so the two tests never overlap.
                            if (latencyTesting.value.isEmpty() && testTargets.isNotEmpty()) {
                                dialog.value = "speed"
                            }
                        })
                    }
                }
                BarIcon(NbIcons.Search, T("搜索节点"), {
                    // The same icon opens search with an empty query or closes it by setting null,
                    // without resetting the filter.
                    searchQuery.value = if (searchQuery.value == null) "" else null
                })
                Box {
                    BarIcon(NbIcons.More, T("更多"), { menuOpen.value = true })
                    NbMenu(menuOpen.value, { menuOpen.value = false }) { menuContent() }
                }
            }
        }
    }
}
