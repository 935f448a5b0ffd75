/*
 * Shows the node list screen. Groups from Repo.groupsUi and nodes from Repo.allNodes are flattened
 * into one mixed list of group headers and node rows, filtered by a debounced search text, a proxy
 * filter mode and the selected outbound, and drawn in a LazyColumn. Tapping a node makes it the
 * active outbound through Repo.selectOutbound. When SelCtrl.active turns on, the same list
 * switches to multi-select driven by a Selection object, with contextual bars for delete, test,
 * edit, rename and regrouping. Dialogs and sheets open from remembered flags that their dismiss
 * callbacks clear, and every group change goes through onGroupsDirty, which refreshes Repo and
 * notifies the backdrop.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.ClipData
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.*
import androidx.compose.material.icons.filled.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.App
import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.protocolName
import dev.ralmevo.nextbox.ui.Backdrop
import dev.ralmevo.nextbox.ui.Selection
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.flagOf
import dev.ralmevo.nextbox.ui.fmtBytes
import dev.ralmevo.nextbox.ui.theme.NbColors
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonPrimitive
import unnamed.Theme

/**
 * Maps an outbound type string to an icon, and several protocols share one icon. Any other type,
 * including an empty string, gets the globe icon.
 */
internal fun protocolIcon(type: String): ImageVector = when (type) {
    "vless", "vmess" -> Icons.Filled.Shield
    "trojan", "hysteria2", "hysteria", "tuic", "naive" -> Icons.Filled.Speed
    "shadowsocks", "wireguard" -> Icons.Filled.Lock
    "chain" -> Icons.AutoMirrored.Filled.CompareArrows
    "urltest" -> Icons.Filled.Speed
    "selector" -> Icons.Filled.Settings
    else -> Icons.Filled.Language
}

// 协议短标签
private fun protocolTag(type: String): String = when (type) {
    "shadowsocks" -> "SS"; "wireguard" -> "WG"; "hysteria2" -> "HY2"; "hysteria" -> "HY"
    "chain" -> T("链式"); "naive" -> "Naive"; else -> protocolName(type)
}

// 服务器地址:端口(IPv6 地址加方括号),无地址时为空
private fun serverOf(p: Profile): String {
    // This is a var because an IPv6 host is rewritten in place before the port is appended.
    var server = runCatching { p.outbound["server"]?.jsonPrimitive?.content }.getOrNull().orEmpty()
    if (server.isEmpty()) return ""
    val port = runCatching { p.outbound["server_port"]?.jsonPrimitive?.content }.getOrNull().orEmpty()
    // A colon in the host marks an IPv6 literal, which gets brackets so the port suffix stays
    // unambiguous. With port 443, "2001:db8::1" gives "[2001:db8::1]:443", while "a.b" gives
    // "a.b:443". With no port, the host alone is returned.
    if (server.contains(':')) server = "[" + server + "]"
    return if (port.isNotEmpty()) server + ":" + port else server
}

@Composable
fun NodesScreen(
    colors: NbColors,
    onNodesDirty: () -> Unit,
    backdrop: Backdrop,
    theme: Theme,
    tabsOverlay: @Composable BoxScope.() -> Unit = {},
) {
    // Reads the toaster from the composition once, so coroutine callbacks below can post messages
    // after their work finishes.
    val toaster = Toaster.current
    val selected by Repo.selected.collectAsState()
    val groups by Repo.groupsUi.collectAsState()
    // Holds expansion flags keyed by group id. Everywhere below, a missing entry counts as
    // expanded because the checks use "!= false". Id 0 stands for the ungrouped pseudo-group.
    val groupExpanded = remember { mutableStateMapOf<Long, Boolean>() }
    // Each time the group list changes, a group seen for the first time is stored as collapsed,
    // and existing entries keep the user's choice. The ungrouped id 0 is never added here, so it
    // starts expanded.
    LaunchedEffect(groups) {
        groups.forEach { g -> if (groupExpanded[g.group.id] == null) groupExpanded[g.group.id] = false }
    }

    var showGroupSheet by remember { mutableStateOf(false) }
    var contextGroup by remember { mutableStateOf<Group?>(null) }
    var showAdd by remember { mutableStateOf(false) }
    var showAddGroup by remember { mutableStateOf(false) }

    var editing by remember { mutableStateOf<Profile?>(null) }
    var configuring by remember { mutableStateOf<Group?>(null) }
    var showGroupInfo by remember { mutableStateOf<Group?>(null) }

    var policy by remember { mutableStateOf<PolicyView?>(null) }

    var showUrlTest by remember { mutableStateOf(false) }
    var showTopo by remember { mutableStateOf(false) }
    val selection = remember { Selection() }
    val scope = rememberCoroutineScope()
    
    var searchQuery by remember { mutableStateOf("") }
    var dynamicQuery by remember { mutableStateOf("") }
    // Holds the pending debounce coroutine, so each keystroke can cancel the previous one before
    // it fires.
    var debounceJob by remember { mutableStateOf<Job?>(null) }
    // The sort order starts from UiPrefs, and the filter bar's onSort writes every change back
    // there.
    var filterSort by remember { mutableStateOf(UiPrefs.sorter) }
    var filterMode by remember { mutableStateOf(ProxyFilter.ALL) }
    var filterProtocol by remember { mutableStateOf("") }
    var filterRegion by remember { mutableStateOf("") }
    // These option lists are remembered without keys, so they are computed once from Repo.all when
    // the screen first composes.
    val protoOptions = remember { NodeFilter.protocolsOf(Repo.all.value) }
    val regionOptions = remember { NodeFilter.regionsOf(Repo.all.value) }
    // searchQuery updates at once so the text field echoes input. dynamicQuery, which the list
    // filtering reads, changes only after 500 ms without another keystroke, so typing "hk" quickly
    // rebuilds the list once instead of twice.
    fun onQueryChange(q: String) {
        searchQuery = q
        debounceJob?.cancel()
        debounceJob = scope.launch {
            delay(500)
            dynamicQuery = q
        }
    }

    // Reloads Repo, then tells the backdrop that content changed. Every group-changing action
    // below ends with this call.
    fun onGroupsDirty() { Repo.refresh(); backdrop.reportChanged() }

    // 编辑：未选中则恢复之前的选中集合（否则 exit 会清空 map 导致筛选失效，误弹「选择节点」）
    val selActive = SelCtrl.active
    // Runs when SelCtrl.active flips. True begins a selection session. False restores the prior
    // selection set if a session is still active, then selects the urltest outbound, but only when
    // nothing is selected and at least one group exists.
    LaunchedEffect(selActive) {
        if (selActive) selection.begin()
        else {
            if (selection.isActive) selection.restore()
            // 仅当没有任何节点组时回退到 urltest（有组才有 urltest）
            val groups = Repo.groupsUi.value
            if (Repo.selected.value.isBlank() && groups.isNotEmpty()) Repo.selectOutbound(App.URLTEST_TAG)
        }
    }
    // Everything mode-dependent below branches on this flag instead of on SelCtrl.active directly.
    val sel = selection.active

    // While no policy sheet is open, selection mode applies SelCtrl's layout and normal mode
    // raises the backdrop layer. With a policy sheet open, neither call runs.
    if (policy == null) if (sel) SelCtrl.modifyLayout() else backdrop.layer(true)

    Box(Modifier.fillMaxSize()) {
    // Tracks focus on the search field. While it is true, the filter bar, the search field's top
    // padding and the menu scrim are hidden, and the list gets extra top padding instead.
    var inputActive by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {

        if (sel) {
            ContextualSelectionBar(
                title = T("%d 已选择", selection.selectedKeys.size),
                actions = listOf(
                    ContextualAction(Icons.Filled.Delete, T("删除"), danger = true) {
                        // The keys are copied into a list before selection.finish(), so the delete
                        // acts on the set as it stood when the action was tapped.
                        val ids = selection.selectedKeys.toList()
                        
                        selection.finish()
                        // Deletion runs on IO. The refresh and toast switch back to Main because
                        // they touch Compose state and the UI.
                        scope.launch(Dispatchers.IO) {
                            Repo.deleteFromGroup(ids)
                            withContext(Dispatchers.Main) {
                                onGroupsDirty()
                                toaster.success(T("已删除选中节点"))
                            }
                        }
                    },
                ),
                trailing = {
                    NbIcon(Icons.Filled.Check, T("完成"), null, tint = colors.accent,
                        modifier = Modifier.size(Space.xl).clickable { selection.finish() }
                    )
                }
            )
        } else {
            // Passes onQueryChange by reference, so the field sees its own text at once while
            // filtering waits for the debounce.
            NbSearchField(
                query = searchQuery,
                onQueryChange = ::onQueryChange,
                onActiveChange = { inputActive = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Space.lg, vertical = Space.sm)
                    .padding(if (inputActive) PaddingValues(0.dp) else PaddingValues(top = Space.xxxl))
            )

            if (!inputActive) {
                // Choosing a protocol resets the mode to ALL. Choosing a sort persists it.
                // Changing the mode also ends any selection session.
                NodeFilterBar(
                    sortKey = filterSort,
                    mode = filterMode,
                    protocol = filterProtocol,
                    region = filterRegion,
                    protocols = protoOptions,
                    regions = regionOptions,
                    hasProxies = Repo.all.value.any { !it.info },
                    onSort = { filterSort = it; UiPrefs.setSorter(it) },
                    onMode = { filterMode = it
                        selection.finish()
                        if (it != NodeFilter.ProxyFilter.ALL) scope.launch(Dispatchers.IO) {
                            // filterMode is assigned before this coroutine starts, so the nodes
                            // pinged on IO are those matching the new mode together with the
                            // current protocol and region. Switching back to ALL pings nothing.
                            GroupPing.testNodes(NodeFilter.visibleUrlTest(Repo.all, filterMode, filterProtocol, filterRegion))
                        }
                    },
                    onProtocol = { filterProtocol = it; filterMode = NodeFilter.ProxyFilter.ALL },
                    onRegion = { filterRegion = it },
                )
            }
        }

        // 按分组归组的节点；组级筛选(分组页):过滤,并在组名右显计数胶囊
        val search = dynamicQuery
        // Collected as state, so node changes recompute the flattened list through its remember
        // keys.
        val allNodes by Repo.allNodes.collectAsState()
        val displayGroups = remember(groups) { groups }
        // Recomputed only when groups, the debounced search, the node list, the filters or the
        // selected tag change. Example with search "hk": a group whose name matches but none of
        // its nodes do shows its header and every shown node. A group with some matching nodes
        // shows its header and only those nodes. A group with neither is skipped.
        val displayItems = remember(displayGroups, search, allNodes, filterMode, filterProtocol, filterRegion, selected, groupExpanded.toMap()) {
            val list = mutableListOf<Any>()
            displayGroups.forEach { gg ->
                val nodes = gg.nodes
                // Applies the filter mode, protocol, region and the selected tag to this group's
                // nodes before any search check.
                val shown = NodeFilter.visibleInGroup(nodes, filterMode, filterProtocol, filterRegion, selected)
                val anyMatch = search.isNotBlank() && nodes.any { NodeFilter.matchesQuery(it, search) }
                // A group is dropped only when a search is active and neither any of its nodes nor
                // its name matches.
                if (search.isNotBlank() && !anyMatch
                    && !NodeFilter.matchesQuery(gg.group.name, search)) return@forEach
                list.add(gg)
                // Node rows follow their header only while the group is not collapsed. When the
                // group name alone matched, no node is filtered out.
                if (groupExpanded[gg.group.id] != false)
                    shown.forEach { if (anyMatch && !NodeFilter.matchesQuery(it, search)) return@forEach; list.add(it) }
            }
            // 「未分组」(孤儿节点):有 group 的已全部归组,像订阅一样也做成分组
            val ungrouped = NodeFilter.visibleInGroup(Repo.ungrouped(allNodes), filterMode, filterProtocol, filterRegion, selected)
            if (ungrouped.isNotEmpty()) {
                // With a blank search the ungrouped header always shows. Otherwise it shows only
                // if some orphan matches.
                val showUng = if (search.isBlank()) true else ungrouped.any { NodeFilter.matchesQuery(it, search) }
                if (showUng) {
                    list.add(GroupUi(Group(0, T("未分组")), ungrouped))
                    if (groupExpanded[0] != false)
                        ungrouped.forEach { if (showUng && !NodeFilter.matchesQuery(it, search)) return@forEach; list.add(it) }
                }
            }
            // The result mixes GroupUi and Profile entries in display order. Any other type
            // renders nothing.
            list
        }

        Box(Modifier.fillMaxSize()) {

        // The corner modifier is told which items are group headers through the GroupUi check.
        LazyColumn(
            Modifier.fillMaxSize().nbLazyEqualCorners { it is GroupUi }.nbBottomBar(),
            contentPadding = if (inputActive) PaddingValues(top = Space.xxxl) else PaddingValues(Space.sm),
        ) {
            // When every group is filtered out, a single placeholder item keyed "empty" is shown
            // instead.
            if (displayItems.isEmpty()) {
                item("empty") {
                    EmptyState(
                        icon = Icons.Filled.Language,
                        title = T("分组为空"),
                        subtitle = T("点导入或配一个订阅来填充分组和节点。"),
                        modifier = Modifier.fillParentMaxHeight(0.5f),
                    )
                }
            }
            // Keys carry a kind prefix, so a group and a node with the same number never collide:
            // group 5 is "g5" and node 5 is "p5".
            items(displayItems, key = {
                when (it) {
                    is GroupUi -> "g${it.group.id}"
                    is Profile -> "p${it.id}"
                    else -> "k$it"
                }
            }) { e ->
                when (e) {
                    is GroupUi -> GroupSection(
                        group = e.group, nodes = e.nodes,
                        expanded = groupExpanded[e.group.id] != false,
                        onToggleExpand = { groupExpanded[e.group.id] = !(groupExpanded[e.group.id] != false) },
                        moveLift = selection.active,
                        onOverflow = { contextGroup = e.group },
                        onInfo = { showGroupInfo = e.group },
                        onPolicy = { policy = PolicyView(e.group.id, e.group.name) },
                    )
                    is Profile -> {
                        key(e.id) {
                            // In selection mode, tapping toggles the node's id. Deselecting the
                            // last id ends the session.
                            if (sel) {
                                ProfileNodeRow(colors, e, false, true, selection.isSelected(e.id),
                                    onClick = { selection.toggle(e.id); if (selection.selectedKeys.isEmpty()) selection.finish() })
                            } else {
                                // In normal mode, the row whose tag equals the selected outbound
                                // is highlighted. Tapping a row makes it the outbound and notifies
                                // the backdrop.
                                ProfileNodeRow(colors, e, isSelected = e.tag == selected, selectable = false, selectMode = false,
                                    isFirst = false, useRealJitter = NodePing.isLiveRtt(e.tag),
                                    hideFavicon = e.region.isNotEmpty(),
                                    onClick = {
                                        Repo.selectOutbound(e.tag)
                                        backdrop.reportChanged()
                                    })
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
        
        // The add menu is only offered outside selection mode.
        if (!sel) {
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(Space.lg),
            ) {
                // Tapping the add icon toggles the spread state. Each option closes the menu
                // first, then opens either the import dialog or the editor with a blank Profile.
                FloatingActionMenu(spread = showGroupSheet) {
                    if (showGroupSheet) {
                        FabOption(T("导入"), Icons.Filled.Add) { showGroupSheet = false; showAddGroup = true }
                        FabOption(T("添加"), Icons.AutoMirrored.Filled.Assignment) { showGroupSheet = false; editing = Profile() }
                    }
                    NbIcon(Icons.Filled.Add, T("添加"), null, tint = Color.White,
                        modifier = Modifier.nbSize(Space.xxl).clickable { showGroupSheet = !showGroupSheet }
                    )
                }
            }
        }
        } // Box

        // Edit and rename only raise SelCtrl flags, and the blocks near the end of this function
        // watch those flags to open their dialogs.
        if (sel) {
            ContextualActionBar(
                colors = colors,
                actions = listOf(
                    ContextualAction(Icons.Filled.Sync, T("测速")) { showUrlTest = true },
                    ContextualAction(Icons.Filled.Share, T("拓扑")) { showTopo = true },
                    ContextualAction(Icons.Filled.Edit, T("编辑")) { SelCtrl.edit() },
                    ContextualAction(Icons.Filled.GraphicEq, T("测试")) { selection.selectedKeys.forEach { GroupPing.testKey(it) } },
                    ContextualAction(Icons.Filled.Label, T("重命名")) { SelCtrl.rename() },
                    ContextualAction(Icons.Filled.CallSplit, T("分组")) { showAdd = true },
                ),
            )
        }

        // 列表为空时盖底栏可见区,插图里的「底栏几何」指示出现在测速栏之上
        if (!sel && displayItems.none { it is Profile }) tabsOverlay()
    } // Column

    // Dims the screen behind the open add menu. Tapping the scrim closes the menu without a
    // ripple.
    if (!inputActive) {
        AnimatedVisibility(
            visible = showGroupSheet,
            enter = fadeIn(tween(durationMillis = 250)) + slideInVertically(
                initialOffsetY = { it }, animationSpec = tween(durationMillis = 300)
            ),
            exit = fadeOut(tween(durationMillis = 200)) + slideOutVertically(
                targetOffsetY = { it }, animationSpec = tween(durationMillis = 250)
            )
        ) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(colors.scrim.copy(alpha = 0.30f))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { showGroupSheet = false }
            )
        }
    }
    
    // Hidden while the urltest tag is selected. Tapping the chip pings every node that passes the
    // current mode, protocol and region filters.
    if (selected != null && selected != App.URLTEST_TAG) {
        LatencyChip(
            latency = Latency.by(selected),
            onClick = {
                val nodes = NodeFilter.visibleUrlTest(Repo.all, filterMode, filterProtocol, filterRegion)
                GroupPing.testNodes(nodes)
            },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 80.dp)
        )
    }
    } // root Box

    // 长按更多菜单
    if (contextGroup != null) {
        // g is captured once, so the item callbacks still reach the group after contextGroup is
        // reset to null.
        val g = contextGroup!!
        // A non-empty URL marks the group as a subscription.
        val isSub = g.url.isNotEmpty()
        NbActionSheet(
            onDismiss = { contextGroup = null },
            items = listOf(
                sheetItem(Icons.Filled.Speed, T("测试"), "group-test", contextGroup != null) {
                    // The whole group is pinged on IO after the sheet closes.
                    contextGroup = null; scope.launch(Dispatchers.IO) { GroupPing.testGroup(g.id) }
                },
                sheetItem(Icons.Filled.Info, T("信息"), "group-info", contextGroup != null) {
                    contextGroup = null; showGroupInfo = g
                },
                sheetItem(Icons.Filled.Tune, T("配置"), "group-config") { contextGroup = null; configuring = g },
                sheetItem(Icons.Filled.Shuffle, T("随机化"), "group-randomize") {
                    // Randomizing and sorting change the stored order, then refresh the list.
                    contextGroup = null; Repo.randomize(g.id); onGroupsDirty(); backdrop.reportChanged()
                },
                sheetItem(Icons.Filled.SortByAlpha, T("排序"), "group-sort") {
                    contextGroup = null; Repo.sortByName(g.id); onGroupsDirty(); backdrop.reportChanged()
                },
                sheetItem(Icons.Filled.Share, T("请求分享"), "group-share") {
                    contextGroup = null
                    // prepareShare may return null, in which case nothing is shown. The share item
                    // opens the dialog through show, and the QR item opens it through showQR, both
                    // with the same detail rows.
                    val sub = Repo.prepareShare(g.id)
                    if (sub != null) QRCodeDialogState.show(sub, subQrDetails(g))
                },
                sheetItem(Icons.Filled.QrCode, T("请求码"), "group-qrcode") {
                    contextGroup = null
                    val sub = Repo.prepareShare(g.id)
                    if (sub != null) QRCodeDialogState.showQR(sub, subQrDetails(g))
                },
                NbSheetItem(
                    id = "group-delete" + if (contextGroup == null) ":disabled" else "",
                    icon = Icons.Filled.Delete,
                    label = T("删除"),
                    state = if (contextGroup == null) kotlinx.collections.immutable.persistentSetOf(MenuItemState.Disabled) else kotlinx.collections.immutable.persistentSetOf<MenuItemState>(),
                    variant = MenuItemVariant.Destructive,
                    onClick = {
                        contextGroup = null
                        val cg = g
                        if (cg.id != 0L && isSub) scope.launch(Dispatchers.IO) {
                            // For a subscription group with a non-zero id, this runs
                            // Repo.deleteGroup on IO, then refreshes the list on Main.
                            Repo.deleteGroup(cg.id)
                            scope.launch(Dispatchers.Main) { onGroupsDirty(); backdrop.reportChanged() }
                        } else {
                            // Every other group, including the id-0 ungrouped group, goes through
                            // Repo.deleteGroup on the calling thread, followed by a refresh and a
                            // success toast.
                            Repo.deleteGroup(cg.id)
                            onGroupsDirty(); backdrop.reportChanged()
                            toaster.success(T("已删除分组"))
                        }
                    },
                ),
            )
        )
    }

    // 节点详情 sheet，展开
    NbSheet(
        isVisible = editing != null,
        onDismissRequest = { editing = null },
        title = T("节点信息"),
        detents = NbSheetDetent.fraction(1f)
    ) { handle ->
        val transition = updateTransition(handle.currentDetent, label = "back_anim")
        val isFull = transition.targetState == NbSheetDetent.FullyExpanded
        // Animates the top corners on a low-bouncy spring: 32 dp while the sheet is not fully
        // expanded, 0 dp once it is.
        val borderRadius by transition.animateDp(transitionSpec = { spring(dampingRatio = Spring.DampingRatioLowBouncy, stiffness = Spring.StiffnessLow) }, label = "") { 
            if (it != NbSheetDetent.FullyExpanded) 32.dp else 0.dp
        }
        Box(modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(borderRadius, borderRadius, 0.dp, 0.dp))) {
            // The content's done callback clears editing, which also closes the sheet through
            // isVisible.
            editing?.let { p -> EditProfileContent(p) { editing = null } }
        }
    }

    // The dialog's confirm callback reads configuring for the id before clearing it, so the update
    // targets the group that opened the dialog.
    if (configuring != null) {
        GroupConfigDialog(configuring!!, { configuring = null }) { name, interval ->
            Repo.updateGroupConfig(configuring!!.id, name, interval); configuring = null
            onGroupsDirty()
        }
    }

    if (showGroupInfo != null) {
        GroupInfoDialog(showGroupInfo!!) { showGroupInfo = null }
    }

    // 分组策略（分组卡片「策略」入口）
    policy?.let {
        // Opened from a group card's policy entry. While policy is non-null, the layer call above
        // is skipped.
        dev.ralmevo.nextbox.ui.settings.PolicySheet(it, backdrop) { policy = null }
    }

    // 测速 sheet：按注入策略决定该测哪些节点（全部卡片 / 被选中 / 待机 / 非待机）
    if (showUrlTest) {
        // A default TestPreset is passed in, and closing only clears the local flag.
        dev.ralmevo.nextbox.ui.settings.UrlTestSheet(
            preset = dev.ralmevo.nextbox.ui.settings.TestPreset(),
            scope = scope, backdrop = backdrop, onClose = { showUrlTest = false })
    }

    // 拓扑图：全屏直线线框（全局 / 当前分组），长按跳拓扑设置
    if (showTopo) {
        dev.ralmevo.nextbox.ui.settings.TopoSheet(backdrop, onClose = { showTopo = false })
    }

    // 选中节点改名（断链；不重命名订阅推来的重名 tag，已做 tag_display 回映射）
    if (SelCtrl.rename) {
        // remember without keys snapshots the selected nodes when the dialog first appears. An
        // empty selection clears the flag at once.
        val nodes = remember { Repo.selectedNodes(selection.selectedKeys) }
        if (nodes.isEmpty()) SelCtrl.rename = false
        else RenameDialog(nodes[0], nodes.size > 1, onDismiss = { SelCtrl.rename = false }) { base ->
            scope.launch(Dispatchers.IO) {
                // Both steps run on IO in order: the nodes are detached first, then every selected
                // id is renamed from the same base name.
                Repo.detach(nodes.map { it.id })
                Repo.renameNodes(nodes.map { it.id }, base)
                onGroupsDirty(); selection.finish()
                toaster.success(T("已重命名"))
            }
        }
    }

    // 选中节点编辑：取首个作基准（空→新建），多选编辑更新全部（保乱序 map 序）
    if (SelCtrl.edit) {
        // The first selected node is the base. After a protocol is picked, ProtocolSelectState
        // receives the protocol and all selected nodes, and the node sheet opens on the first one.
        val nodes = remember { Repo.selectedNodes(selection.selectedKeys) }
        if (nodes.isEmpty()) SelCtrl.edit = false
        else EditProfileSelectSheet(nodes[0], nodes.size > 1, { SelCtrl.edit = false }) { proto ->
            dev.ralmevo.nextbox.ui.protocol.ProtocolSelectState.set(proto, nodes)
            editing = nodes[0]
            SelCtrl.edit = false
        }
    }

    if (showAdd) {
        val nodes = remember { Repo.selectedNodes(selection.selectedKeys) }
        // Passes the selected nodes to SelCtrl.pick. The sheet's onPick finishes selection,
        // refreshes, closes itself, then runs the returned action.
        SelCtrl.pick(nodes)  // 保存选中，供 AddProxiesSheet 收尾完成
        dev.ralmevo.nextbox.ui.settings.AddProxiesSheet(
            onPick = { action -> selection.finish(); onGroupsDirty(); showAdd = false; action() },
            onDismiss = { showAdd = false },
        )
    }

    // 删除确认
    SelCtrl.Confirm(selection, onGroupsDirty)

    // Confirming adds the remote group to Repo, refreshes the list and closes the dialog.
    if (showAddGroup) {
        AddGroupDialog(
            onConfirm = { name, url ->
                // 只建分组不拉取:提交瞬间即建好,列表立刻出现(拉取在分组内补);不在主线程拉取,UI 不卡
                Repo.addRemoteGroup(name, url)
                onGroupsDirty()
                showAddGroup = false
            },
            onDismiss = { showAddGroup = false },
        )
    }
}
@Composable
fun QueryBuilder(
    presets: List<Preset>,
    schema: List<dev.ralmevo.nextbox.ui.query.FieldDef>,
    placeholder: String,
    baseQuery: String,
    baseBlocks: List<BuilderNode>,
    onValueSearch: ((BuilderNode) -> Unit)?,
    onDismiss: () -> Unit,
    onSearch: (String, List<BuilderNode>) -> Unit
) {
}

/**
 * A disabled item gets ":disabled" appended to its id and the Disabled state, so "group-test"
 * becomes "group-test:disabled". An enabled item keeps its id and an empty state set.
 */
@Composable fun sheetItem(icon: ImageVector, label: String, value: String, enabled: Boolean = true, variant: MenuItemVariant = MenuItemVariant.Normal, onClick: () -> Unit) = NbSheetItem(
    id = value + if (enabled) "" else ":disabled", icon = icon, label = label,
    state = if (enabled) persistentSetOf() else persistentSetOf(MenuItemState.Disabled), variant = variant, onClick = onClick,
)

/* ---- 节点卡 ---- */
private val ipv4Re = Regex("""\b((\d{1,3}\.){3}\d{1,3})\b""")
private val serverRe = Regex("""("server"\s*:\s*")([^"]+)(")""")
private val ipv6Re = Regex("""\[?([0-9a-fA-F:]{2,39})]?""")

@Composable
fun fmtPriceCompact(price: Double?): String {
    // Null, zero and negative prices all give an empty string.
    if (price == null || price <= 0) return ""
    // Rounds to cents: 12.345 times 100 is 1234.5, which rounds to 1235, giving 12.35.
    val rounded = Math.round(price * 100) / 100.0
    // Whole amounts drop the decimals under Locale.CHINA grouping, so 1200.0 gives "1,200" and
    // 1200.5 gives "1,200.50".
    val num = if (rounded % 1.0 == 0.0)
        java.lang.String.format(java.util.Locale.CHINA, "%,.0f", rounded)
    else java.lang.String.format(java.util.Locale.CHINA, "%,.2f", rounded)
    return "¥" + num
}

@Composable
fun fmtPriceEntry(price: Double?): String? {
    if (price == null || price <= 0) return null
    // drop(1) strips the "¥" from the compact form before it is re-added with a space and the
    // monthly unit, so 30.0 gives "¥30" followed by a space and T("元/月").
    return "¥" + fmtPriceCompact(price).drop(1) + " " + T("元/月")
}
