/*
 * Builds the node list screen. It collects state from Repo, Prefs and Box, keeps local UI state
 * such as the open dialog key, the search query, the picked node and policy mode, and hands all of
 * it to NodesTopBar, NodesBottomBar and NodesBody inside GlassScreen. A circular card pager holds
 * an optional policies page followed by one page per group. Two effects keep the pager and the
 * current group in step in both directions: swipes select a group, and group changes scroll the
 * pager. Sheets and dialogs are drawn after the screen, and the `dialog` string picks which one
 * shows; their confirm actions launch Repo calls in the composition's coroutine scope.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.onMobileData
import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.ChoiceOption
import dev.ralmevo.nextbox.ui.ChoiceSheet
import dev.ralmevo.nextbox.ui.GlassScreen
import dev.ralmevo.nextbox.ui.LeaveWhenEmpty
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.PageSwipe
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.rememberDragSelectState
import dev.ralmevo.nextbox.ui.rememberDragState
import dev.ralmevo.nextbox.ui.rememberSelection
import dev.ralmevo.nextbox.ui.theme.Nb
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@Composable
fun NodesScreen(
    onBack: (String) -> Unit,
    @Suppress("UNUSED_PARAMETER") onNavigate: (String) -> Unit,
    onRefresh: () -> Unit,
    onDismiss: () -> Unit,
    onPick: (String) -> Unit
) {
    val c = Nb.c
    val toast = LocalToast.current
    val context = LocalContext.current
    val state by Repo.state.collectAsState()
    val profiles by Repo.profiles.collectAsState()
    val testing by Repo.testing.collectAsState()
    val policyOpen by Prefs.policyOpen.collectAsState()
    // The mapping is wrapped in remember so the same flow is collected across recompositions, and
    // distinctUntilChanged recomposes only when a run starts or stops, not on every progress
    // update.
    val speedRunning by remember { Repo.speedRun.map { it != null }.distinctUntilChanged() }.collectAsState(false)
    val updatingSub by Repo.updating.collectAsState()
    val scope = rememberCoroutineScope()
    // This is null when no group has the current id; the group dialogs then fall back to
    // dialogGroup through targetGroup.
    val group = state.groups.firstOrNull { it.id == state.currentGroupId }
    var showRules by remember { mutableStateOf(false) }
    // Holds the key read by the `when` at the end of this function; null shows no dialog.
    var dialog by remember { mutableStateOf<String?>(null) }
    var dialogGroup by remember { mutableStateOf<Group?>(null) }
    var menuOpen by remember { mutableStateOf(false) }
    // Null means search is closed. A non-null but blank query means search is open with no text:
    // results are still filtered, but idle stays true.
    var query by remember { mutableStateOf<String?>(null) }
    // Any non-null value makes the screen busy, which blocks page swipes, and makes idle false;
    // group switches and reveals clear it.
    var picked by remember { mutableStateOf<Long?>(null) }
    val policies by Repo.policies.collectAsState()
    val runningNode by Box.runningNode.collectAsState()
    var showPolicies by remember { mutableStateOf(false) }
    val selection = rememberSelection()
    LeaveWhenEmpty(selection, policies.size)
    // Selection only exists in policy mode, so it is stopped on any composition where the policies
    // page is not shown.
    if (!showPolicies && selection.active) selection.stop()

    LaunchedEffect(Unit) { Repo.loadPolicies() }
    // Reloads when the selected policy or the running node changes, but only while the policies
    // page is visible.
    LaunchedEffect(state.selectedPolicy, runningNode) { if (showPolicies) Repo.loadPolicies() }
    // Assigned during composition so policy mode can never outlive the last policy; the pages list
    // drops its policies page in the same case.
    if (policies.isEmpty()) showPolicies = false

    var qr by remember { mutableStateOf<QrShow?>(null) }
    var speedIds by remember { mutableStateOf<List<Long>?>(null) }
    // 0L means no target. speedIds null makes the speed dialog fall back to the visible list.
    var speedFor by remember { mutableLongStateOf(0L) }
    // Leaving the speed dialog drops its pending node list
    LaunchedEffect(dialog) {
        if (dialog != "speed") {
            speedIds = null
            speedFor = 0L
        }
    }
    var speedResults by remember { mutableStateOf(emptyMap<Long, Long>()) }
    var policyTest by remember { mutableStateOf<Long?>(null) }
    // Any value other than 0L opens UnlockSheet for that id; closing the sheet resets it to 0L.
    var unlockFor by remember { mutableLongStateOf(0L) }
    @Suppress("UNUSED_VARIABLE") val focusManager = LocalFocusManager.current
    // While non-null, this list replaces profiles as the shown order, for example during a drag
    // reorder.
    var reordered by remember { mutableStateOf<List<Profile>?>(null) }
    // Read by the delete-nodes dialog when it is composed, so its count and its confirm action use
    // the same set.
    var toDelete by remember { mutableStateOf(emptySet<Long>()) }
    val dragState = rememberDragState()
    val list = rememberLazyListState()
    val dragSelect = rememberDragSelectState()
    var flash by remember { mutableStateOf<Long?>(null) }
    var groupSheet by remember { mutableStateOf(false) }

    // The policies page leads the card pager when there are any policies
    val pages = remember(policies.isNotEmpty(), state.groups) {
        (if (policies.isNotEmpty()) listOf(GroupPage(null)) else emptyList()) + state.groups.map { GroupPage(it) }
    }
    // Example: pages [policies, A, B] with current group B gives 2. An id that matches no page
    // gives -1, which is coerced to 0. In policy mode the index is 0, the policies page.
    val cardAt = if (!showPolicies) {
        pages.indexOfFirst { it.group?.id == state.currentGroupId }.coerceAtLeast(0)
    } else 0
    // Never below 1, so floorMod and the pager's page count never see zero when there are no
    // pages.
    val cardN = pages.size.coerceAtLeast(1)
    val allNodes by Repo.allNodes.collectAsState()
    // Pager indices can be any integer. They are always mapped back to a page through floorMod
    // with cardN, which lets the pager wrap around.
    val cardPager = rememberPagerState(initialPage = groupStartPage(cardN, cardAt), pageCount = { cardN })
    // Updated-state wrappers let the long-lived collector below read the latest index and pages
    // without being restarted.
    val latestCardAt by rememberUpdatedState(cardAt)
    val latestPages by rememberUpdatedState(pages)
    var cardMoved by remember { mutableStateOf(false) }
    var cardHint by remember { mutableStateOf<Long?>(null) }

    LaunchedEffect(cardPager) {
        // Only settled pages count, so an animation passing over intermediate pages selects
        // nothing.
        snapshotFlow { cardPager.settledPage }.collect { page ->
            val all = latestPages
            if (all.isEmpty()) return@collect
            // floorMod is used rather than % because pager pages can be negative. With 3 pages,
            // page -1 gives 2, the last page, where % would give -1.
            val at = Math.floorMod(page, all.size)
            // A match means the pager was moved to agree with the current state, not swiped by the
            // user, so nothing needs to change.
            if (at == latestCardAt) return@collect
            cardMoved = true
            picked = null
            val target = all[at].group
            // The page with a null group is the policies page. Any other page leaves policy mode
            // and selects its group asynchronously.
            showPolicies = target == null
            if (target != null) scope.launch { Repo.selectGroup(target.id) }
        }
    }
    // Bring the card pager to the current group along the shorter way round
    LaunchedEffect(cardAt, cardN) {
        // Skipped while a gesture or animation is scrolling, so this programmatic scroll never
        // fights the user's swipe.
        if (!cardPager.isScrollInProgress) {
            val shown = Math.floorMod(cardPager.currentPage, cardN)
            if (shown != cardAt) {
                // Example: with 5 pages, shown 4 and target 0, the step is -4. That is below -2,
                // so 5 is added, giving 1, and the pager moves one page forward across the wrap.
                // Integer division means that with 4 pages a step of 2 is kept as it is.
                var step = cardAt - shown
                if (step > cardN / 2) step -= cardN
                if (step < -cardN / 2) step += cardN
                cardPager.animateScrollToPage(cardPager.currentPage + step)
            }
        }
    }
    // derivedStateOf recomposes only when the boolean flips, not on every scroll offset change.
    val scrolled by remember { derivedStateOf { list.firstVisibleItemIndex > 0 } }
    val busy = picked != null || dragState.key != null || selection.active
    // Page swipes stay blocked while a node is picked, a drag is active or a selection is running.
    // The dispose effect clears the block so leaving the screen never leaves swipes disabled.
    LaunchedEffect(busy) { PageSwipe.setBlocked(busy) }
    DisposableEffect(Unit) { onDispose { PageSwipe.setBlocked(false) } }

    val shown = reordered ?: profiles
    var filter by remember { mutableStateOf(SearchFilter()) }
    // When the allGroups filter is set, search covers every node; otherwise it covers only the
    // current group's shown list.
    val source = if (query != null && filter.allGroups) allNodes else shown
    val results = remember(source, query, filter) {
        // Matches by node name. This is recomputed only when the source, query or filter changes.
        if (query != null) searchNodes(source, query ?: "", filter) { it.name } else source
    }
    // The handler is only enabled while search is open. Back closes search and resets the filter;
    // otherwise back reaches other handlers.
    BackHandler(query != null) {
        query = null
        filter = SearchFilter()
    }
    val groupNames = remember(state.groups) { state.groups.associate { it.id to it.displayName } }
    val idle = query.isNullOrBlank() && picked == null

    LaunchedEffect(Unit) {
        // A reveal request leaves search and policy mode, marks the node to flash, and scrolls to
        // its index in profiles. No scroll happens if the id is not found.
        NodesReveal.request.collect { id ->
            query = null
            showPolicies = false
            picked = null
            flash = id
            val at = profiles.indexOfFirst { it.id == id }
            if (at >= 0) list.animateScrollToItem(at)
        }
    }
    var sortAfterTest by remember { mutableStateOf<List<Long>?>(null) }
    // Id lookup map, rebuilt only when allNodes changes.
    val nodesById = remember(allNodes) { allNodes.associateBy { it.id } }
    val anyTest = testing.isNotEmpty() || speedRunning
    // When the last latency or speed test ends, the policy whose test was running is cleared.
    LaunchedEffect(anyTest) { if (!anyTest) policyTest = null }
    // In policy mode only the nodes the policies use are listed
    val visible = if (showPolicies) {
        // A set removes nodes shared by several policies. Filtering allNodes keeps its order
        // rather than the policies' order.
        val ids = policies.flatMap { view -> view.nodes.map { it.id } }.toSet()
        allNodes.filter { it.id in ids }
    } else results
    val editRequest by Repo.editGroup.collectAsState()
    LaunchedEffect(editRequest, state.groups) {
        // The request is consumed by resetting it to null before the dialog opens, so it fires
        // once. The effect is also keyed on groups, so a request for a group that has not loaded
        // yet waits until that group appears.
        val id = editRequest ?: return@LaunchedEffect
        val target = state.groups.firstOrNull { it.id == id } ?: return@LaunchedEffect
        Repo.requestEditGroup(null)
        dialogGroup = target
        dialog = "edit-group"
    }

    // The three lambdas are the top bar, the bottom bar and the body content, in that order.
    GlassScreen(
        {
            NodesTopBar(
                results, selection, shown, picked, scope, toast, policies, query, filter, allNodes, pages,
                scrolled, c, groupSheet, group, showPolicies, testing, speedRunning, visible, state,
                sortAfterTest, dialog, menuOpen, profiles, qr, dialogGroup
            )
        },
        {
            NodesBottomBar(
                selection, picked, policies, dialog, toDelete, testing, toast, results, state, c, showRules,
                showPolicies, sortAfterTest
            )
        }
    ) {
        NodesBody(
            state, dragSelect, list, results, cardPager, selection, pages, allNodes, policies, updatingSub, scope,
            toast, profiles, c, runningNode, policyOpen, testing, speedRunning, anyTest, nodesById, dragState, idle,
            groupNames, onBack, onPick, showPolicies, cardMoved, picked, query, groupSheet, cardHint,
            sortAfterTest, dialog, qr, dialogGroup, flash, speedResults, policyTest, speedIds, speedFor, filter,
            reordered, unlockFor, toDelete
        )
    }

    if (unlockFor != 0L) {
        UnlockSheet(unlockFor) { unlockFor = 0L }
    }
    if (groupSheet) {
        // The callbacks, in order: pick a group (the argument is not read; the sheet just closes
        // and leaves policy mode), open policy mode (closing search and reloading policies), open
        // the new-group dialog, run a group action by using the action string as the dialog key
        // with that group as target, and dismiss.
        GroupSheet(
            state.groups,
            state.currentGroupId,
            showPolicies,
            policies,
            state.selectedPolicy,
            { _ ->
                groupSheet = false
                picked = null
                showPolicies = false
            },
            {
                groupSheet = false
                picked = null
                query = null
                showPolicies = true
                scope.launch { Repo.loadPolicies() }
            },
            {
                groupSheet = false
                dialog = "group"
            },
            { target, action ->
                groupSheet = false
                dialogGroup = target
                dialog = action
            },
            { groupSheet = false }
        )
    }
    if (showRules) {
        NbSheet({ showRules = false }) {
            // The last callback lets the menu open any dialog by its key.
            NodesMenu(c, onPick, scope, toast, onDismiss, onRefresh, { showRules = false }, { dialog = it })
        }
    }
    qr?.let { show ->
        QrDialog(show.name, show.link, show.details, show.subscription) { qr = null }
    }
    // A group chosen from the sheet or an edit request takes priority over the current group. If
    // both are null, the group dialogs draw nothing.
    val targetGroup = dialogGroup ?: group
    sortAfterTest?.let { ids ->
        SortAfterTestDialog(ids.size, { sortAfterTest = null }) { _ -> sortAfterTest = null }
    }
    // Keys with no branch, including null, show nothing.
    when (dialog) {
        "delete-group" -> if (targetGroup != null) {
            NbAlertDialog(
                { dialog = null },
                {
                    TextButton(onClick = {
                        dialog = null
                        scope.launch { Repo.deleteGroup(targetGroup.id) }
                    }) { Text(T("删除")) }
                },
                { TextButton(onClick = { dialog = null }) { Text(T("取消")) } },
                { Text(T("删除分组")) },
                { Text(targetGroup.displayName) }
            )
        }
        "delete-nodes" -> {
            // Captured at composition, so the confirmed deletion matches the count shown in the
            // dialog body.
            val ids = toDelete
            NbAlertDialog(
                { dialog = null },
                {
                    TextButton(onClick = {
                        dialog = null
                        picked = null
                        scope.launch { Repo.deleteNodes(ids) }
                    }) { Text(T("删除")) }
                },
                { TextButton(onClick = { dialog = null }) { Text(T("取消")) } },
                { Text(T("删除节点")) },
                { Text("${ids.size}") }
            )
        }
        "delete-all-policies" -> {
            // Covers every policy, unlike delete-policies, which uses only the selection.
            val ids = policies.map { it.id }
            NbAlertDialog(
                { dialog = null },
                {
                    TextButton(onClick = {
                        dialog = null
                        scope.launch { Repo.deletePolicies(ids) }
                    }) { Text(T("删除")) }
                },
                { TextButton(onClick = { dialog = null }) { Text(T("取消")) } },
                { Text(T("删除策略组")) },
                { Text("${ids.size}") }
            )
        }
        "duplicates" -> DuplicatesSheet { dialog = null }
        "delete-policies" -> {
            // No selection gives an empty set. Confirming stops the selection before the deletion
            // is launched.
            val ids = selection.picked ?: emptySet()
            NbAlertDialog(
                { dialog = null },
                {
                    TextButton(onClick = {
                        dialog = null
                        selection.stop()
                        scope.launch { Repo.deletePolicies(ids) }
                    }) { Text(T("删除")) }
                },
                { TextButton(onClick = { dialog = null }) { Text(T("取消")) } },
                { Text(T("删除策略组")) },
                { Text("${ids.size}") }
            )
        }
        "sub" -> TwoFieldDialog(
            T("\u6dfb\u52a0\u8ba2\u9605"),
            T("\u540d\u79f0"),
            T("\u8ba2\u9605\u5730\u5740"),
            "",
            "",
            T("\u6dfb\u52a0"),
            { dialog = null }
        ) { name, url ->
            dialog = null
            Repo.addSubscription(name, url)
        }
        "group" -> TwoFieldDialog(
            T("\u65b0\u5efa\u5206\u7ec4"),
            T("\u5206\u7ec4\u540d\u79f0"),
            null,
            "",
            "",
            T("\u521b\u5efa"),
            { dialog = null }
        ) { name, _ ->
            dialog = null
            scope.launch { Repo.addGroup(name) }
        }
        "order" -> {
            val title = T("\u6392\u5217\u65b9\u5f0f")
            val options = listOf(
                ChoiceOption(
                    "default",
                    T("\u9ed8\u8ba4\u6392\u5e8f"),
                    T(
                        if (group != null && group.isSubscription) "\u8ba2\u9605\u91cc\u7684\u987a\u5e8f"
                        else "\u6dfb\u52a0\u7684\u5148\u540e"
                    )
                ),
                ChoiceOption(
                    "name",
                    T("\u6309\u540d\u79f0"),
                    T("\u540d\u79f0\u91cc\u7684\u6570\u5b57\u6309\u5927\u5c0f\u6392")
                ),
                ChoiceOption(
                    "type",
                    T("\u6309\u534f\u8bae"),
                    T("\u540c\u4e00\u79cd\u534f\u8bae\u6392\u5728\u4e00\u8d77")
                ),
                ChoiceOption(
                    "region",
                    T("\u6309\u5730\u533a"),
                    T("\u540c\u4e00\u5730\u533a\u7684\u6392\u5728\u4e00\u8d77")
                )
            )
            // The group's own sort key is used only when it also has a sort direction. Example:
            // sortBy "name" with an empty sortDir marks "default".
            val sortBy = group?.takeIf { it.sortDir.isNotEmpty() }?.sortBy ?: "default"
            ChoiceSheet(
                title,
                options,
                sortBy,
                { dialog = null },
                T("\u70b9\u5206\u7ec4\u5361\u7247\u4e0a\u7684\u300c\u6700\u5feb\u5ef6\u8fdf\u300d\u300c\u6700\u5feb\u4e0b\u8f7d\u300d\u6309\u5ef6\u8fdf\u6216\u901f\u5ea6\u6392\u5e8f\uff1b\u4e5f\u53ef\u4ee5\u957f\u6309\u8282\u70b9\u62d6\u52a8\u6392\u5e8f")
            ) { key ->
                dialog = null
                scope.launch { Repo.setSort(key) }
            }
        }
        "speed" -> {
            // Info rows and chains with an unnamed hop cannot be speed-tested
            val ids = speedIds ?: visible
                .filter { p -> !p.info && !(p.isChain && p.members.any { it.name.isEmpty() }) }
                .map { it.id }
            // Both values are remembered while the dialog stays open. The body shows the node
            // count over the cap for the current network: the second value on mobile data, the
            // first otherwise.
            val limits = remember { Repo.speedLimits() }
            val speedMax = limits.first
            val mobileMax = limits.second
            val onMobile = remember { onMobileData(context) }
            NbAlertDialog(
                { dialog = null },
                {
                    // Starting a speed test clears any policy test marker and passes speedFor
                    // along, which is 0L unless a target was set.
                    TextButton(onClick = {
                        dialog = null
                        policyTest = null
                        Repo.speedTest(ids, speedFor)
                    }) { Text(T("开始")) }
                },
                { TextButton(onClick = { dialog = null }) { Text(T("取消")) } },
                { Text(T("测速")) },
                { Text("${ids.size} / ${if (onMobile) mobileMax else speedMax}") }
            )
        }
        "edit-group" -> if (targetGroup != null) {
            // Subscriptions get a different title plus URL and DNS fields; for plain groups those
            // labels are null.
            val title = T(if (targetGroup.isSubscription) "\u7f16\u8f91\u8ba2\u9605" else "\u7f16\u8f91\u5206\u7ec4")
            val urlLabel = if (targetGroup.isSubscription) T("\u8ba2\u9605\u5730\u5740") else null
            val dnsLabel = if (targetGroup.isSubscription) {
                T("\u8282\u70b9\u57df\u540d DNS\uff08\u53ef\u9009\uff09")
            } else null
            // An empty string means no resolver is set, so the field starts blank.
            val dnsValue = targetGroup.dns?.resolver ?: ""
            // The placeholder prefers the subscription's suggested resolver and falls back to
            // fixed text when it is missing or empty.
            val dnsPlaceholder = targetGroup.suggestedDns?.resolver?.takeIf { it.isNotEmpty() }
                ?: T("\u7559\u7a7a\u7528\u76f4\u8fde DNS")
            // Point at the subscription's own resolver only while none is set yet
            val dnsHint = targetGroup.suggestedDns?.resolver
                ?.takeIf { it.isNotEmpty() && targetGroup.dns?.resolver.isNullOrEmpty() }
                ?.let {
                    // T fills the %s with the suggested resolver.
                    T(
                        "\u8ba2\u9605\u63d0\u4f9b\u4e86 %s\uff0c\u586b\u4e0a\u5c31\u4f1a\u4f7f\u7528\u3002\u53ea\u89e3\u6790\u8fd9\u4e2a\u8ba2\u9605\u7684\u8282\u70b9\u5730\u5740\u3002",
                        it
                    )
                }
                ?: T("\u53ea\u89e3\u6790\u8fd9\u4e2a\u8ba2\u9605\u7684\u8282\u70b9\u5730\u5740\uff0c\u4e0d\u5f71\u54cd\u5176\u4ed6\u8ba2\u9605\u548c\u7f51\u7ad9\u3002\u7559\u7a7a\u7528\u76f4\u8fde DNS\u3002")
            // The DNS callback saves on its own through setGroupDns, while the name and URL are
            // saved by updateGroup only when the dialog is confirmed.
            TwoFieldDialog(
                title,
                T("\u540d\u79f0"),
                urlLabel,
                targetGroup.name,
                targetGroup.url,
                T("\u4fdd\u5b58"),
                { dialog = null },
                null,
                dnsLabel,
                dnsValue,
                dnsPlaceholder,
                dnsHint,
                { dns -> scope.launch { Repo.setGroupDns(targetGroup.id, dns) } }
            ) { name, url ->
                dialog = null
                scope.launch { Repo.updateGroup(targetGroup.id, name, url) }
            }
        }
        else -> {}
    }
}
