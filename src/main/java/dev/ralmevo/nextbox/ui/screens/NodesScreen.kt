/*
 * Renders one node as a tappable card row in a Compose list. NodeRow picks background and border
 * colours from its highlighted, current and selected flags and animates every change, then lays
 * out a tick, the flagged name with an optional badge, a line with protocol tag, transport and
 * server or chain hops, and test results. The private helpers turn profile fields into short
 * strings, and an empty string means that piece is left out.
 *
 * Handles user actions on the nodes screen. It sends a group's menu action to the repository, a
 * dialog or a QR view, copies exported share links and shows a toast summary, and picks which top
 * bar to show. The top bar checks four modes in a fixed order: node selection, then policy
 * selection, then search, then the default bar. A non-null node selection therefore hides the
 * other three. The caller owns every Compose state holder, and the bar reads and writes them
 * directly, while tests and exports go through Repo.
 *
 * Helpers for a nodes screen: a function that routes latency tests for a group of ids, a clickable
 * sheet row, and a dialog with up to three text fields. testGroup reads the sort setting from app
 * state and either calls Repo.testLatency with or without a sort mode, or parks the ids in
 * pendingSortIds. TwoFieldDialog keeps each field's text in remembered state and passes trimmed
 * values to its callbacks when confirmed.
 *
 * Builds the rows of a group's overflow menu and a bordered import tile for the nodes screen.
 * Every menu row's click goes through a local helper that closes the menu and then passes a fixed
 * action key string to the caller, who decides what each key does. Subscription-only rows appear
 * only when the group is a subscription. ImportTile is a fixed-height clickable column with an
 * icon above a one-line label.
 *
 * Builds the node list screen. It collects state from Repo, Prefs and Box, keeps local UI state
 * such as the open dialog key, the search query, the picked node and policy mode, and hands all of
 * it to NodesTopBar, NodesBottomBar and NodesBody inside GlassScreen. A circular card pager holds
 * an optional policies page followed by one page per group. Two effects keep the pager and the
 * current group in step in both directions: swipes select a group, and group changes scroll the
 * pager. Sheets and dialogs are drawn after the screen, and the `dialog` string picks which one
 * shows; their confirm actions launch Repo calls in the composition's coroutine scope.
 *
 * Holds the handlers and small composables behind the nodes screen's overlays: the group picker,
 * the add sheet, the QR and latency dialogs, the speed-test confirmation, manual add and group
 * deletion. All state lives in Compose state holders owned by the caller and passed in. The shared
 * `dialog` string picks which dialog is showing, with values such as "group" and "sub" set here
 * and null meaning none. Each handler first hides its overlay by clearing a flag or `dialog`, then
 * starts the work through Repo or a coroutine on the given scope, so the overlay closes at once
 * without waiting for that work.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.ClipData
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.App
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.onMobileData
import dev.ralmevo.nextbox.data.AppState
import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.protocolName
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.ChoiceOption
import dev.ralmevo.nextbox.ui.ChoiceSheet
import dev.ralmevo.nextbox.ui.DragState
import dev.ralmevo.nextbox.ui.FlagText
import dev.ralmevo.nextbox.ui.GlassScreen
import dev.ralmevo.nextbox.ui.LeaveWhenEmpty
import dev.ralmevo.nextbox.ui.LocalBottomInset
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.Motion
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbContextMenu
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.NbLabeledField
import dev.ralmevo.nextbox.ui.NbMenu
import dev.ralmevo.nextbox.ui.NbMenuDivider
import dev.ralmevo.nextbox.ui.NbMenuItem
import dev.ralmevo.nextbox.ui.PageSwipe
import dev.ralmevo.nextbox.ui.SelectTick
import dev.ralmevo.nextbox.ui.Selection
import dev.ralmevo.nextbox.ui.SelectionTopBar
import dev.ralmevo.nextbox.ui.Sorting
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.TestResults
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.dragAbove
import dev.ralmevo.nextbox.ui.dragRow
import dev.ralmevo.nextbox.ui.flagOf
import dev.ralmevo.nextbox.ui.fmtBytes
import dev.ralmevo.nextbox.ui.label
import dev.ralmevo.nextbox.ui.longPressDrag
import dev.ralmevo.nextbox.ui.pressPosition
import dev.ralmevo.nextbox.ui.rememberDragState
import dev.ralmevo.nextbox.ui.rememberSelection
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbColors
import dev.ralmevo.nextbox.ui.theme.NbType
import dev.ralmevo.nextbox.ui.transportLabel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Matching ignores case, and any type not listed, even an empty one, falls back to "SS", so
 * "Hysteria2" shows HY2 while "http" shows SS.
 */
private fun protocolTag(p: String) = when (p.lowercase()) {
    "vless" -> "VLESS"; "trojan" -> "TROJAN"
    "hysteria2" -> "HY2"; "tuic" -> "TUIC"
    "anytls" -> "ANYTLS"; "ssh" -> "SSH"
    "vmess" -> "VMESS"
    else -> "SS"
}

/** "server:port" of the outbound, or just the server when no port is set; empty when there is none. */
private fun serverOf(p: Profile): String {
    val b = p.outbound ?: return ""
    // A present "server" must be a JSON primitive, since jsonPrimitive throws otherwise; a JSON
    // null gives a null content and so an empty result.
    val s = b["server"]?.jsonPrimitive?.contentOrNull ?: return ""
    val port = b["server_port"]?.jsonPrimitive?.contentOrNull
    // A numeric port's content is its text, so server "example.com" with server_port 443 yields
    // "example.com:443".
    return if (port != null) "$s:$port" else s
}

/** One node row: selection tick, flag name with optional badge, protocol/transport/server line, and test results. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun NodeRow(
    p: Profile, isBold: Boolean, showTests: Boolean,
    selected: Boolean?, flagLabel: String = "",
    badge: String? = null, highlighted: Boolean,
    onClick: () -> Unit, onTick: (() -> Unit)?,
    isCurrent: Boolean = false,
) {
    val c = Nb.c
    // A null selected means the row is not in tick mode, and then isBold alone decides the
    // selected look.
    val sel = selected ?: isBold
    // the current row fades faster than the others
    val anim = tween<Color>(if (isCurrent) 250 else 700)
    // Order matters here: highlighted is checked first, so a row that is both highlighted and
    // current keeps the plain card background, while the border below still turns full accent
    // because isCurrent is checked first there.
    val rowBg by animateColorAsState(
        when {
            highlighted -> c.card
            isCurrent -> c.accentSoft.copy(alpha = 0.95f)
            // The dark theme uses a slightly stronger tint, 0.6 instead of 0.55.
            sel -> c.accentSoft.copy(alpha = if (c.dark) 0.6f else 0.55f)
            else -> c.card
        },
        anim, label = "rowbg",
    )
    val rowBorder by animateColorAsState(
        if (isCurrent) c.accent
        else if (highlighted || sel) c.accent.copy(alpha = 0.6f) else c.cardBorder,
        anim, label = "rowb",
    )
    // The dimming layer comes last in the chain, so only the row's contents fade while the
    // background and border drawn before it stay fully opaque. With a null onTick, long-press runs
    // an empty lambda with haptics off, so it does nothing felt.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 58.dp)
            .clip(RoundedCornerShape(16.dp)).background(rowBg)
            .border(if (highlighted || sel || isCurrent) 1.5.dp else 1.dp, rowBorder, RoundedCornerShape(16.dp))
            .combinedClickable(
                onLongClick = onTick ?: { }, hapticFeedbackEnabled = onTick != null, onClick = onClick,
            )
            .padding(horizontal = 14.dp, vertical = 9.dp)
            // info nodes render dimmed
            .graphicsLayer { alpha = if (p.info) 0.5f else 1f },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tick shows only when selected is non-null and is checked only when it is true.
        SelectTick(selected != null, selected == true)
        // Weight 1 gives the text column all leftover width, keeping the test results pinned to
        // the right edge.
        Column(Modifier.weight(1f)) {
            // row 1: flag + name
            FlagText(
                p.label, color = c.text, fontSize = 15.sp,
                fontWeight = if (isBold) FontWeight.Bold else FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                highlight = flagLabel,
            )
            if (badge != null) {
                Text(
                    badge, color = c.accentInk, maxLines = 1,
                    style = NbType.small.copy(fontSize = 11.sp),
                )
            }
            // row 2: protocol tag, transport and server
            Row(Modifier.padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                // Info rows swap the protocol tag for a translated label from T.
                val tag = if (p.info) T("信息") else protocolTag(p.type)
                Text(
                    tag,
                    Modifier.clip(RoundedCornerShape(5.dp)).background(c.line)
                        .padding(horizontal = 5.dp, vertical = 2.dp),
                    color = c.muted, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                    lineHeight = 12.sp, maxLines = 1,
                    style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
                )
                // Chains and info rows never show a transport, and an empty label from
                // transportLabel is skipped as well.
                val transport = if (p.isChain || p.info) "" else transportLabel(p.type, p.outbound)
                if (transport.isNotEmpty()) {
                    Text(
                        transport, Modifier.padding(start = 6.dp), color = c.accentInk, fontSize = 11.sp,
                        maxLines = 1,
                    )
                }
                // server "ip:port" (monospace) or the chain's hops
                val server = if (p.isChain) p.members.joinToString(" → ") { it.name.ifEmpty { T("已删除") } } else serverOf(p)
                if (server.isNotEmpty()) {
                    // A chain member with an empty name shows a translated placeholder. Chains cut
                    // at the end, while a server is cut in the middle so both the host start and
                    // the port stay visible.
                    Text(
                        server, Modifier.padding(start = 6.dp), color = c.muted,
                        overflow = if (p.isChain) TextOverflow.Ellipsis else TextOverflow.MiddleEllipsis,
                        maxLines = 1,
                        style = NbType.small.copy(
                            fontSize = 12.sp,
                            fontFamily = if (p.isChain) FontFamily.Default else FontFamily.Monospace,
                        ),
                    )
                }
            }
        }
        // Info rows have no results column, so their text column reaches the row's end.
        if (!p.info) {
            // The 52 dp minimum keeps the results column at a steady width so names line up from
            // row to row.
            TestResults(p, showTests, Modifier.padding(start = 8.dp).widthIn(min = 52.dp))
        }
    }
}

/**
 * Turns one menu action string for a group into its effect. The unlock and test branches pass the
 * ids of every profile in profiles, which the caller fills with this group's nodes. Only the
 * fallback branch stores the group in menuGroup, so the speed branch opens its dialog without
 * setting a group.
 */
internal fun groupAction(
    profiles: State<List<Profile>>,
    appState: State<AppState>,
    groupTestState: MutableState<List<Long>?>,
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
    selection: Selection<Long>,
    selectedIds: MutableState<Set<Long>?>,
    policies: State<List<PolicyView>>,
    searchQuery: MutableState<String?>,
    searchFilter: MutableState<SearchFilter>,
    latencyTesting: State<Set<Long>>,
    speedTesting: State<Boolean>,
    testAllTargets: State<Boolean>,
    appState: State<AppState>,
    groupTestState: MutableState<List<Long>?>,
    dialog: MutableState<String?>,
    menuOpen: MutableState<Boolean>,
    subtitle: String?,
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
                { selection.stop() }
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
                        BarIcon(NbIcons.close, T("停止测延迟"), { Repo.cancelTest() })
                    } else {
                        BarIcon(NbIcons.bolt, T("测延迟"), {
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
                        BarIcon(NbIcons.close, T("停止测下载速度"), { Repo.cancelTest() })
                    } else {
                        BarIcon(NbIcons.download, T("测下载速度"), {
                            // The speed dialog opens only when no latency test is running and at
                            // least one target exists, so the two tests never overlap.
                            if (latencyTesting.value.isEmpty() && testTargets.isNotEmpty()) {
                                dialog.value = "speed"
                            }
                        })
                    }
                }
                BarIcon(NbIcons.search, T("搜索节点"), {
                    // The same icon opens search with an empty query or closes it by setting null,
                    // without resetting the filter.
                    searchQuery.value = if (searchQuery.value == null) "" else null
                })
                Box {
                    BarIcon(NbIcons.more, T("更多"), { menuOpen.value = true })
                    NbMenu(menuOpen.value, { menuOpen.value = false }) { menuContent() }
                }
            }
        }
    }
}

/**
 * The result depends on the id count and the sortAfterTest setting. Fewer than two ids, or the
 * setting "none", gives a plain test. An empty setting stores the ids in pendingSortIds and starts
 * no test. Any other value is passed to the test as the sort mode.
 */
private fun testGroup(appState: State<AppState>, pendingSortIds: MutableState<List<Long>?>, ids: List<Long>) {
    val sortAfterTest = appState.value.settings.sortAfterTest
    // A single id has nothing to sort, so the sort setting is only looked at for two or more ids.
    if (ids.size >= 2 && sortAfterTest != "none") {
        if (sortAfterTest.isEmpty()) {
            // No sort mode set: keep the ids pending instead of testing now
            pendingSortIds.value = ids
            return
        }
        // The early return keeps the plain test below from also running for the same ids.
        Repo.testLatency(ids, sortAfterTest)
        return
    }
    Repo.testLatency(ids)
}

@Composable
internal fun SheetItem(icon: ImageVector, label: String, onClick: () -> Unit) {
    val c = Nb.c
    Row(
        Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a null content description, the label text is the row's only readable name.
        Icon(icon, null, Modifier.size(24.dp), tint = c.accentInk)
        Spacer(Modifier.width(16.dp))
        Text(label, color = c.text, style = NbType.body)
    }
}

@Composable
fun TwoFieldDialog(
    title: String,
    firstLabel: String,
    secondLabel: String?,
    firstInitial: String,
    secondInitial: String,
    confirmText: String,
    onDismiss: () -> Unit,
    message: String? = null,
    thirdLabel: String? = null,
    thirdInitial: String = "",
    thirdPlaceholder: String = "",
    thirdHint: String = "",
    onThird: (String) -> Unit = {},
    onConfirm: (String, String) -> Unit
) {
    // remember has no keys, so later changes to firstInitial, secondInitial or thirdInitial do not
    // reset the fields once they are shown. Only the user's edits change them.
    var first by remember { mutableStateOf(firstInitial) }
    var second by remember { mutableStateOf(secondInitial) }
    var third by remember { mutableStateOf(thirdInitial) }
    NbAlertDialog(
        onDismiss = onDismiss,
        confirm = {
            NbButton(confirmText, onClick = {
                if (thirdLabel != null) {
                    // onThird is called before onConfirm, so a caller can store the third value
                    // before acting on the first two. It is never called when thirdLabel is null.
                    onThird(third.trim())
                }
                onConfirm(first.trim(), second.trim())
            })
        },
        dismiss = {
            NbButton(T("取消"), onDismiss, kind = BtnKind.Secondary)
        },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (message != null) {
                    Text(message, color = Nb.c.muted, style = NbType.small)
                }
                NbField(
                    first,
                    { first = it },
                    Modifier.fillMaxWidth(),
                    label = { Text(firstLabel) },
                    singleLine = true
                )
                // When secondLabel is null this field is not shown, yet onConfirm still receives
                // second, which then stays the trimmed secondInitial.
                if (secondLabel != null) {
                    NbField(
                        second,
                        { second = it },
                        Modifier.fillMaxWidth(),
                        label = { Text(secondLabel) },
                        singleLine = true
                    )
                }
                // The third field appears only when thirdLabel is given, and it uses the labeled
                // variant with its own placeholder and hint.
                if (thirdLabel != null) {
                    NbLabeledField(
                        thirdLabel,
                        third,
                        { third = it },
                        placeholder = thirdPlaceholder,
                        footer = thirdHint,
                        singleLine = true
                    )
                }
            }
        }
    )
}

/**
 * The keys sent to onAction are "update", "edit-group", "test", "speed", "unlock", "qr-sub",
 * "clash" and "delete-group". The caller must match these strings exactly.
 */
@Composable
fun GroupMenuItems(group: Group, onDismiss: () -> Unit, onAction: (String) -> Unit) {
    // Closes the menu first, then reports the chosen action.
    fun act(action: String) {
        onDismiss()
        onAction(action)
    }

    if (group.isSubscription) NbMenuItem(T("更新订阅"), NbIcons.refresh, { act("update") })
    // Subscriptions and plain groups send the same "edit-group" key and differ only in label, so
    // the caller must check the group itself to tell them apart.
    NbMenuItem(T(if (group.isSubscription) "编辑订阅" else "编辑分组"), NbIcons.edit, { act("edit-group") })
    NbMenuItem(T("测延迟"), NbIcons.bolt, { act("test") })
    NbMenuItem(T("测下载速度"), NbIcons.download, { act("speed") })
    NbMenuItem(T("检测解锁"), NbIcons.tv, { act("unlock") }, T("Netflix、ChatGPT 等能不能用"))
    if (group.isSubscription) NbMenuItem(T("订阅二维码"), NbIcons.qr, { act("qr-sub") })
    // A subscription whose clash is null gets no row here.
    if (group.isSubscription && group.clash != null) {
        NbMenuItem(T("订阅附带的分组和规则"), NbIcons.layers, { act("clash") }, T("机场的分组、规则、DNS"))
    }
    NbMenuDivider()
    NbMenuItem(T("删除分组"), NbIcons.trash, { act("delete-group") }, danger = true)
}

@Composable
private fun ImportTile(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) {
    val c = Nb.c
    // Clip and border use the same 18dp shape so the click ripple and the outline share corners.
    // The width comes from the caller's modifier, and the height is fixed at 86dp.
    Column(
        modifier = modifier
            .height(86.dp)
            .clip(RoundedCornerShape(18.dp))
            .border(1.dp, c.line, RoundedCornerShape(18.dp))
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label below names the tile, so the icon has no content description.
        Icon(icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = c.accentInk)
        Spacer(Modifier.height(8.dp))
        Text(
            label,
            color = c.text,
            maxLines = 1,
            style = NbType.small.copy(fontSize = 13.sp),
        )
    }
}

/**
 * The Nodes tab. [onEdit] opens the node editor for a node id, [importClipboard] and [scanQr] run
 * the shell's imports, and [openChainEditor] opens the chain editor for a chain id (0 for a new
 * chain) and an exit node id (0 for none).
 */
@Composable
fun NodesScreen(
    onEdit: (Long) -> Unit,
    importClipboard: () -> Unit,
    scanQr: () -> Unit,
    openChainEditor: (Long, Long) -> Unit,
) {
    val c = Nb.c
    val toast = LocalToast.current
    val context = LocalContext.current
    val appState = Repo.state.collectAsState()
    val state = appState.value
    val profilesState = Repo.profiles.collectAsState()
    val profiles = profilesState.value
    val testingState = Repo.testing.collectAsState()
    val testing = testingState.value
    val policyOpen = Prefs.policyOpen.collectAsState()
    // The mapping is wrapped in remember so the same flow is collected across recompositions, and
    // distinctUntilChanged recomposes only when a run starts or stops, not on every progress
    // update.
    val speedRunningState = remember { Repo.speedRun.map { it != null }.distinctUntilChanged() }.collectAsState(false)
    val speedRunning = speedRunningState.value
    val updatingSub by Repo.updating.collectAsState()
    val scope = rememberCoroutineScope()
    // This is null when no group has the current id; the group dialogs then fall back to
    // dialogGroup through targetGroup.
    val group = state.groups.firstOrNull { it.id == state.currentGroupId }
    // True while the add sheet is open.
    val showRules = remember { mutableStateOf(false) }
    // Holds the key read by the `when` at the end of this function; null shows no dialog.
    val dialog = remember { mutableStateOf<String?>(null) }
    val dialogGroup = remember { mutableStateOf<Group?>(null) }
    val menuOpen = remember { mutableStateOf(false) }
    // Null means search is closed. A non-null but blank query means search is open with no text:
    // results are still filtered, but idle stays true.
    val query = remember { mutableStateOf<String?>(null) }
    // The picked nodes of multi-select; any non-null value makes the screen busy, which blocks
    // page swipes, and makes idle false; group switches and reveals clear it.
    val picked = remember { mutableStateOf<Set<Long>?>(null) }
    val policiesState = Repo.policies.collectAsState()
    val policies = policiesState.value
    val runningNode = Box.runningNode.collectAsState()
    val showPolicies = remember { mutableStateOf(false) }
    val selection = rememberSelection<Long>()
    LeaveWhenEmpty(selection, policies.size)
    // Selection only exists in policy mode, so it is stopped on any composition where the policies
    // page is not shown.
    if (!showPolicies.value && selection.active) selection.stop()

    LaunchedEffect(Unit) { Repo.loadPolicies() }
    // Reloads when the selected policy or the running node changes, but only while the policies
    // page is visible.
    LaunchedEffect(state.selectedPolicy, runningNode.value) { if (showPolicies.value) Repo.loadPolicies() }
    // Assigned during composition so policy mode can never outlive the last policy; the pages list
    // drops its policies page in the same case.
    if (policies.isEmpty()) showPolicies.value = false

    val qr = remember { mutableStateOf<QrShow?>(null) }
    val speedIds = remember { mutableStateOf<List<Long>?>(null) }
    // 0L means no target. speedIds null makes the speed dialog fall back to the visible list.
    val speedFor = remember { mutableLongStateOf(0L) }
    // Leaving the speed dialog drops its pending node list
    LaunchedEffect(dialog.value) {
        if (dialog.value != "speed") {
            speedIds.value = null
            speedFor.longValue = 0L
        }
    }
    // The policy whose test is running and its kind, "lat" or "spd".
    val policyTest = remember { mutableStateOf<Pair<Long, String>?>(null) }
    // Any value other than 0L opens UnlockSheet for that id; closing the sheet resets it to 0L.
    val unlockFor = remember { mutableLongStateOf(0L) }
    // While non-null, this list replaces profiles as the shown order, for example during a drag
    // reorder.
    val reordered = remember { mutableStateOf<List<Profile>?>(null) }
    // Read by the delete-nodes dialog when it is composed, so its count and its confirm action use
    // the same set.
    val toDelete = remember { mutableStateOf<Set<Long>?>(null) }
    val dragState = rememberDragState()
    val list = rememberLazyListState()
    // Holds the flashed row: a node id, or "p<id>" for a policy.
    val flash = remember { mutableStateOf<Any?>(null) }
    val groupSheet = remember { mutableStateOf(false) }

    // The policies page leads the card pager when there are any policies
    val pages = remember(policies.isNotEmpty(), state.groups) {
        (if (policies.isNotEmpty()) listOf(GroupPage(null)) else emptyList()) + state.groups.map { GroupPage(it) }
    }
    // Example: pages [policies, A, B] with current group B gives 2. An id that matches no page
    // gives -1, which is coerced to 0. In policy mode the index is 0, the policies page.
    val cardAt = if (!showPolicies.value) {
        pages.indexOfFirst { it.group?.id == state.currentGroupId }.coerceAtLeast(0)
    } else 0
    // Never below 1, so floorMod and the pager's page count never see zero when there are no
    // pages.
    val cardN = pages.size.coerceAtLeast(1)
    val allNodesState = Repo.allNodes.collectAsState()
    val allNodes = allNodesState.value
    // Pager indices can be any integer. They are always mapped back to a page through floorMod
    // with cardN, which lets the pager wrap around: the page count spans GROUP_LOOPS rounds of the
    // pages and groupStartPage starts in the middle of them.
    val cardPager = rememberPagerState(initialPage = groupStartPage(cardN, cardAt), pageCount = { cardN * GROUP_LOOPS })
    // Updated-state wrappers let the long-lived collector below read the latest index and pages
    // without being restarted.
    val latestCardAt by rememberUpdatedState(cardAt)
    val latestPages by rememberUpdatedState(pages)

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
            picked.value = null
            val target = all[at].group
            // The page with a null group is the policies page. Any other page leaves policy mode
            // and selects its group asynchronously.
            showPolicies.value = target == null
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
    val busy = picked.value != null || dragState.key != null || selection.active
    // Page swipes stay blocked while a node is picked, a drag is active or a selection is running.
    // The dispose effect clears the block so leaving the screen never leaves swipes disabled.
    LaunchedEffect(busy) { PageSwipe.blocked = busy }
    DisposableEffect(Unit) { onDispose { PageSwipe.blocked = false } }

    val shown = reordered.value ?: profiles
    val filter = remember { mutableStateOf(SearchFilter()) }
    // When the allGroups filter is set, search covers every node; otherwise it covers only the
    // current group's shown list.
    val source = if (query.value != null && filter.value.allGroups) allNodes else shown
    val results = remember(source, query.value, filter.value) {
        // Matches by node name. This is recomputed only when the source, query or filter changes.
        if (query.value != null) searchNodes(source, query.value ?: "", filter.value) { it.name } else source
    }
    // The handler is only enabled while search is open. Back closes search and resets the filter;
    // otherwise back reaches other handlers.
    BackHandler(query.value != null) {
        query.value = null
        filter.value = SearchFilter()
    }
    val groupNames = remember(state.groups) { state.groups.associate { it.id to it.displayName } }
    val idle = query.value.isNullOrBlank() && picked.value == null

    LaunchedEffect(Unit) {
        // A reveal request leaves search and policy mode, marks the node or policy to flash, and
        // scrolls to it.
        snapshotFlow { NodesReveal.request.value }.filterNotNull()
            .collect(NodesRevealCollector(list, picked, query, showPolicies, flash, profilesState))
    }
    // The ids parked for the sort-after-test question; null when it is not asked.
    val sortAfterTest = remember { mutableStateOf<List<Long>?>(null) }
    // Id lookup map, rebuilt only when allNodes changes.
    val nodesById = remember(allNodes) { allNodes.associateBy { it.id } }
    val anyTest = testing.isNotEmpty() || speedRunning
    // When the last latency or speed test ends, the policy whose test was running is cleared.
    LaunchedEffect(anyTest) { if (!anyTest) policyTest.value = null }
    // In policy mode only the nodes the policies use are listed
    val visible = if (showPolicies.value) {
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
        dialogGroup.value = target
        dialog.value = "edit-group"
    }
    // The core asks for a subscription's name when its link carries none; the name prompt takes
    // it from there.
    val nameAsk by Repo.nameAsk.collectAsState()
    // A subscription that brings Clash groups and rules asks what to import.
    val clashAsk by Repo.clashAsk.collectAsState()
    // Sends a group action from a card or the group sheet to its effect.
    val onGroupAction: (Group, String) -> Unit = { target, action ->
        // The group's own nodes, which need not be the current group's.
        val groupNodes = derivedStateOf { allNodesState.value.filter { it.groupId == target.id } }
        groupAction(groupNodes, appState, sortAfterTest, dialog, qr, dialogGroup, target, action)
    }

    // The three lambdas are the top bar, the bottom bar and the body content, in that order.
    GlassScreen(
        {
            NodesTopBar(
                visible, shown, allNodesState, visible, selection, picked, policiesState, query, filter,
                testingState, speedRunningState, showPolicies, appState, sortAfterTest, dialog, menuOpen,
                if (showPolicies.value) T("分组代理") else group?.displayName,
                { ids ->
                    BarIcon(NbIcons.bolt, T("测延迟"), { testGroup(appState, sortAfterTest, ids.toList()) })
                    BarIcon(NbIcons.link, T("复制链接"), { copyLinks(scope, toast, ids) })
                    BarIcon(NbIcons.trash, T("删除"), {
                        toDelete.value = ids
                        dialog.value = "delete-nodes"
                    })
                },
                {
                    NbMenuItem(T("重复节点"), NbIcons.layers, { menuOpen.value = false; dialog.value = "duplicates" })
                    NbMenuItem(T("清除延迟结果"), NbIcons.eraser, { menuOpen.value = false; scope.launch { ClearLatencyResults(visible.map { it.id }, toast)(this) } })
                    NbMenuItem(T("清除测速结果"), NbIcons.eraser, { menuOpen.value = false; scope.launch { ClearSpeedResults(visible.map { it.id }, toast)(this) } })
                    NbMenuItem(T("排列方式"), NbIcons.sortNone, { menuOpen.value = false; dialog.value = "order" })
                    if (showPolicies.value) {
                        NbMenuItem(T("删除所有分组代理"), NbIcons.trash, { menuOpen.value = false; dialog.value = "delete-all-policies" }, danger = true)
                    }
                    group?.let { g -> GroupMenuItems(g, { menuOpen.value = false }) { onGroupAction(g, it) } }
                },
            )
        },
        {
            NodesBottomBar(selection, picked, dialog, showRules, showPolicies)
        }
    ) { pad ->
        NodesBody(
            pad, list, cardPager, pages, allNodes, policiesState, appState, updatingSub, results, showPolicies, idle,
            query, filter, picked, flash, groupNames, nodesById, runningNode, policyOpen, testingState,
            speedRunningState, anyTest, policyTest, speedIds, speedFor, dialog, groupSheet, qr, unlockFor,
            toDelete, reordered, dragState, selection, profilesState, scope, toast,
            { id -> if (nodesById[id]?.isChain == true) openChainEditor(id, 0L) else onEdit(id) },
            { exit -> openChainEditor(0L, exit) }, onGroupAction,
        )
    }

    if (unlockFor.longValue != 0L) {
        UnlockSheet(unlockFor.longValue) { unlockFor.longValue = 0L }
    }
    if (groupSheet.value) {
        // The callbacks, in order: pick a group (the sheet closes, leaves policy mode and selects
        // the group), open policy mode (closing search and reloading policies), open the
        // new-group dialog, run a group action, and dismiss.
        GroupSheet(
            state.groups,
            state.currentGroupId,
            showPolicies.value,
            policies,
            state.selectedPolicy,
            { g -> onGroupPicked(scope, groupSheet, picked, showPolicies, g) },
            {
                groupSheet.value = false
                picked.value = null
                query.value = null
                showPolicies.value = true
                scope.launch { Repo.loadPolicies() }
            },
            { openNewGroupFromPicker(groupSheet, dialog) },
            { target, action ->
                groupSheet.value = false
                onGroupAction(target, action)
            },
            { closeGroupPicker(groupSheet) }
        )
    }
    if (showRules.value) {
        NbSheet({ closeImportSheet(showRules) }) {
            // The last argument lets the sheet open any dialog by its key.
            ImportSheetContent(c, { id -> openChainEditor(id, 0L) }, scope, toast, scanQr, importClipboard, showRules, dialog)
        }
    }
    qr.value?.let { show ->
        QrDialog(show.name, show.link, show.details, show.subscription) { closeQr(qr) }
    }
    // A group chosen from the sheet or an edit request takes priority over the current group. If
    // both are null, the group dialogs draw nothing.
    val targetGroup = dialogGroup.value ?: group
    sortAfterTest.value?.let { ids ->
        // The chosen order goes to the latency test of the parked ids.
        SortAfterTestDialog(ids.size, { closeLatencyPicker(sortAfterTest) }) { mode -> startLatencyTest(ids, sortAfterTest, mode) }
    }
    nameAsk?.let { ask ->
        TwoFieldDialog(
            T("添加订阅"), T("名称"), T("订阅地址"), ask.suggest, ask.url, T("添加"),
            { Repo.clearNameAsk(); dismissManualAdd(dialog) }
        ) { name, url ->
            Repo.clearNameAsk()
            confirmManualAdd(dialog, name, url)
        }
    }
    clashAsk?.let { (id, info) -> ClashImportDialog(id, info) { Repo.clashAnswered() } }
    // Keys with no branch, including null, show nothing.
    when (dialog.value) {
        "delete-group" -> if (targetGroup != null) {
            NbAlertDialog(
                { dismissDialog(dialog) },
                {
                    NbButton(T("删除"), {
                        dialog.value = null
                        scope.launch { removeGroup(targetGroup) }
                    }, kind = BtnKind.Danger)
                },
                { NbButton(T("取消"), { dismissDialog(dialog) }, kind = BtnKind.Secondary) },
                { Text(T("删除分组")) },
                { Text(targetGroup.displayName) }
            )
        }
        "delete-nodes" -> {
            // Captured at composition, so the confirmed deletion matches the count shown in the
            // dialog body.
            val ids = toDelete.value ?: emptySet()
            NbAlertDialog(
                { dismissDialog(dialog) },
                {
                    NbButton(T("删除"), {
                        dialog.value = null
                        picked.value = null
                        scope.launch { removeProfiles(ids) }
                    }, kind = BtnKind.Danger)
                },
                { NbButton(T("取消"), { dismissDialog(dialog) }, kind = BtnKind.Secondary) },
                { Text(T("删除节点")) },
                { Text("${ids.size}") }
            )
        }
        "delete-all-policies" -> {
            // Covers every policy, unlike delete-policies, which uses only the selection.
            val ids = policies.map { it.id }.toSet()
            NbAlertDialog(
                { dismissDialog(dialog) },
                { DeleteGroupsButton(scope, ids, toast, selection, dialog) },
                { DeleteGroupsCancelButton(dialog) },
                { Text(T("删除策略组")) },
                { DeleteGroupsText(ids) }
            )
        }
        "duplicates" -> DuplicatesSheet { dismissDialog(dialog) }
        "delete-policies" -> {
            // No selection gives an empty set. Confirming stops the selection before the deletion
            // is launched.
            val ids = selection.picked ?: emptySet()
            NbAlertDialog(
                { dismissDialog(dialog) },
                { DeleteGroupsButton(scope, ids, toast, selection, dialog) },
                { DeleteGroupsCancelButton(dialog) },
                { Text(T("删除策略组")) },
                { DeleteGroupsText(ids) }
            )
        }
        "sub" -> TwoFieldDialog(
            T("\u6dfb\u52a0\u8ba2\u9605"),
            T("\u540d\u79f0"),
            T("\u8ba2\u9605\u5730\u5740"),
            "",
            "",
            T("\u6dfb\u52a0"),
            { dismissManualAdd(dialog) }
        ) { name, url ->
            // The subscription is fetched in the background; its result comes back as a notice.
            confirmManualAdd(dialog, name, url)
        }
        "group" -> TwoFieldDialog(
            T("\u65b0\u5efa\u5206\u7ec4"),
            T("\u5206\u7ec4\u540d\u79f0"),
            null,
            "",
            "",
            T("\u521b\u5efa"),
            { dismissDialog(dialog) }
        ) { name, _ ->
            dialog.value = null
            scope.launch { addGroupAndReport(name, toast::error) }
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
                { dismissDialog(dialog) },
                T("\u70b9\u5206\u7ec4\u5361\u7247\u4e0a\u7684\u300c\u6700\u5feb\u5ef6\u8fdf\u300d\u300c\u6700\u5feb\u4e0b\u8f7d\u300d\u6309\u5ef6\u8fdf\u6216\u901f\u5ea6\u6392\u5e8f\uff1b\u4e5f\u53ef\u4ee5\u957f\u6309\u8282\u70b9\u62d6\u52a8\u6392\u5e8f")
            ) { key ->
                dialog.value = null
                // "default" saves no key and no direction; the others sort from low to high.
                val dir = if (key == "default") "" else "asc"
                scope.launch { SortGroupByKey(dir, key, toast)(this) }
            }
        }
        "speed" -> {
            // Info rows and chains with an unnamed hop cannot be speed-tested
            val ids = speedIds.value ?: visible
                .filter { p -> !p.info && !(p.isChain && p.members.any { it.name.isEmpty() }) }
                .map { it.id }
            // Both values are remembered while the dialog stays open: the test's time and traffic
            // cap per node, and whether the phone is on mobile data.
            val limits = remember { Repo.speedLimits() }
            val onMobile = remember { onMobileData(context) }
            NbAlertDialog(
                { dismissSpeedTest(dialog) },
                // Starting a speed test passes speedFor along, which is 0L unless a target was set.
                { SpeedTestStartButton(ids, onMobile, speedFor, policyTest, dialog) },
                { SpeedTestCancelButton(dialog) },
                { Text(T("测速")) },
                { SpeedConfirmBody(onMobile, c, limits.first, limits.second, ids) }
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
            // The DNS callback saves on its own through saveGroupDns, while the name and URL are
            // saved by saveGroupEdit only when the dialog is confirmed.
            TwoFieldDialog(
                title,
                T("\u540d\u79f0"),
                urlLabel,
                targetGroup.name,
                targetGroup.url,
                T("\u4fdd\u5b58"),
                { dismissDialog(dialog) },
                null,
                dnsLabel,
                dnsValue,
                dnsPlaceholder,
                dnsHint,
                { dns -> scope.launch { saveGroupDns(targetGroup, dns, toast) } }
            ) { name, url ->
                dialog.value = null
                scope.launch { editGroupAndReport(targetGroup, name, url, toast::error) }
            }
        }
        else -> {}
    }
}

// ── group picker actions ─────────────────────────────────────────────────────

private fun openNewGroupFromPicker(showGroupPicker: MutableState<Boolean>, dialog: MutableState<String?>) {
    // The picker is hidden before `dialog` becomes "group", so it gives way to the group-creation
    // dialog instead of staying open under it.
    showGroupPicker.value = false
    dialog.value = "group"
}

/**
 * Runs synchronously only to close the picker, clear the checked set and leave policy mode. The
 * chosen group is then selected in a coroutine.
 */
private fun onGroupPicked(
    scope: CoroutineScope,
    showGroupPicker: MutableState<Boolean>,
    checkedIds: MutableState<Set<Long>?>,
    showPolicies: MutableState<Boolean>,
    group: Group,
) {
    showGroupPicker.value = false
    showPolicies.value = false
    SelectGroupAction(scope, checkedIds, group)()
}

private fun closeGroupPicker(showGroupPicker: MutableState<Boolean>) {
    showGroupPicker.value = false
}

/**
 * Hides the add sheet without running any action.
 */
private fun closeImportSheet(showSheet: MutableState<Boolean>) {
    showSheet.value = false
}

// ── import sheet content: 3 tiles + chain-proxy card + WARP and new-group items ──
@Composable
private fun ColumnScope.ImportSheetContent(
    colors: NbColors,
    openChainEditor: (Long) -> Unit,
    scope: CoroutineScope,
    toaster: Toaster,
    scanQr: () -> Unit,
    importClipboard: () -> Unit,
    showSheet: MutableState<Boolean>,
    dialog: MutableState<String?>,
) {
    val type = NbType
    val icons = NbIcons
    Text(T("添加"), Modifier.padding(bottom = 12.dp), color = colors.text, style = type.big)
    // The three tiles share the row equally through weight(1f). Each tile callback closes the
    // sheet before its own action runs.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        ImportTile(icons.rss, T("添加订阅"), Modifier.weight(1f)) { openSubscriptionFromSheet(showSheet, dialog) }
        ImportTile(icons.scan, T("扫描二维码"), Modifier.weight(1f)) { scanFromSheet(scanQr, showSheet) }
        ImportTile(icons.clipboard, T("剪贴板导入"), Modifier.weight(1f)) { importClipboardFromSheet(importClipboard, showSheet) }
    }
    Spacer(Modifier.height(12.dp))
    // ── chain-proxy card: opens the editor for a new chain (id 0) ──
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp))
            .background(colors.accentSoft.copy(alpha = 0.5f))
            .border(1.dp, colors.accent.copy(alpha = 0.4f), RoundedCornerShape(18.dp))
            .clickable { newChainFromSheet(openChainEditor, showSheet) }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Accent badge drawn at the start of the chain card, with the white link icon centred in
        // it.
        Box(
            Modifier.size(40.dp).clip(RoundedCornerShape(13.dp))
                .background(colors.accentStrong),
            contentAlignment = Alignment.Center,
        ) { Icon(icons.link, null, Modifier.size(22.dp), tint = Color.White) }
        // weight(1f) lets the two text lines take all the width left between the badge and the
        // trailing chevron.
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(T("新建链式代理"), color = colors.text, style = type.bodyBold)
            Text(T("流量依次经过几个节点，网站看到最后一个节点的 IP"), color = colors.muted, style = type.small)
        }
        Icon(icons.chevron, null, Modifier.size(18.dp), tint = colors.muted)
    }
    Spacer(Modifier.height(10.dp))
    // WARP generation runs in a coroutine through generateWarpFromSheet, so tapping this item
    // closes the sheet without waiting for the node to be generated.
    SheetItem(icons.globe, T("生成 WARP 节点")) { generateWarpFromSheet(scope, showSheet, toaster) }
    Spacer(Modifier.height(6.dp))
    SheetItem(icons.folder, T("新建分组")) { newGroupFromSheet(showSheet, dialog) }
}

private fun openSubscriptionFromSheet(showSheet: MutableState<Boolean>, dialog: MutableState<String?>) {
    showSheet.value = false
    // "sub" is the `dialog` key for the subscription dialog, just as "group" opens the group
    // dialog below.
    dialog.value = "sub"
}

private fun scanFromSheet(scanQr: () -> Unit, showSheet: MutableState<Boolean>) {
    // The sheet is closed before scanQr runs, so the scanner does not open over it.
    showSheet.value = false
    scanQr()
}

private fun importClipboardFromSheet(importClipboard: () -> Unit, showSheet: MutableState<Boolean>) {
    showSheet.value = false
    importClipboard()
}

private fun newChainFromSheet(openChainEditor: (Long) -> Unit, showSheet: MutableState<Boolean>) {
    // The sheet is hidden first, then the chain editor is opened for a new chain.
    showSheet.value = false
    openChainEditor(0L)
}

private fun generateWarpFromSheet(scope: CoroutineScope, showSheet: MutableState<Boolean>, toaster: Toaster) {
    showSheet.value = false
    // registerWarp gets the toaster so it can report its outcome after the sheet is gone.
    scope.launch { registerWarp(toaster) }
}

private fun newGroupFromSheet(showSheet: MutableState<Boolean>, dialog: MutableState<String?>) {
    showSheet.value = false
    dialog.value = "group"
}

// ── QR and latency dialogs ───────────────────────────────────────────────────

private fun closeQr(qrShow: MutableState<QrShow?>) {
    // Setting null removes the QR dialog; any non-null QrShow keeps it shown.
    qrShow.value = null
}

/**
 * Null means the latency picker is closed; a non-null list holds the ids it was opened for.
 */
private fun closeLatencyPicker(latencyIds: MutableState<List<Long>?>) {
    latencyIds.value = null
}

/**
 * Closes the picker before calling Repo.testLatency with the chosen ids. The mode string is passed
 * through unchanged; null keeps the positions.
 */
private fun startLatencyTest(ids: List<Long>, latencyIds: MutableState<List<Long>?>, mode: String?) {
    latencyIds.value = null
    Repo.testLatency(ids, mode)
}

// ── speed-test confirm dialog ────────────────────────────────────────────────

private fun dismissSpeedTest(dialog: MutableState<String?>) {
    dialog.value = null
}

/**
 * On mobile data the start button uses the Danger kind, matching the red warning row in
 * SpeedConfirmBody.
 */
@Composable
private fun SpeedTestStartButton(
    ids: List<Long>,
    cellular: Boolean,
    highlightId: MutableLongState,
    revealRequest: MutableState<Pair<Long, String>?>,
    dialog: MutableState<String?>,
) {
    NbButton(
        T("开始"),
        { startSpeedTest(ids, highlightId, revealRequest, dialog) },
        kind = if (cellular) BtnKind.Danger else BtnKind.Primary,
    )
}

private fun startSpeedTest(
    ids: List<Long>,
    highlightId: MutableLongState,
    revealRequest: MutableState<Pair<Long, String>?>,
    dialog: MutableState<String?>,
) {
    // Keep the highlighted node in view while the speed test runs
    if (highlightId.longValue != 0L) {
        // A highlightId of 0 means no node is highlighted, so no reveal is requested. For example,
        // highlightId 42 sets revealRequest to (42, "spd"), tagging the request as coming from the
        // speed test.
        revealRequest.value = highlightId.longValue to "spd"
    }
    // The confirm dialog is closed before Repo.testSpeed starts, using the same ids shown in the
    // estimate.
    dialog.value = null
    Repo.testSpeed(ids)
}

@Composable
private fun SpeedTestCancelButton(dialog: MutableState<String?>) {
    NbButton(T("取消"), { cancelSpeedTest(dialog) }, kind = BtnKind.Secondary)
}

/**
 * Cancelling only clears `dialog`; no test is started and revealRequest is left untouched.
 */
private fun cancelSpeedTest(dialog: MutableState<String?>) {
    dialog.value = null
}

// ── speed-test confirm text: mobile-data warning and traffic estimate ───────
@Composable
private fun SpeedConfirmBody(cellular: Boolean, colors: NbColors, seconds: Int, megabytes: Int, ids: List<Long>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The red mobile-data warning row appears only when cellular is true; on other networks
        // only the estimate text shows.
        if (cellular) {
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .background(colors.bad.copy(alpha = 0.12f))
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(NbIcons.warning, null, Modifier.size(18.dp), tint = colors.bad)
                Text(
                    T("正在使用移动数据，测速会消耗手机流量"),
                    Modifier.padding(start = 8.dp),
                    color = colors.bad,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        // The maximum traffic is nodes × megabytes × 1048576 bytes, computed as Long because
        // ids.size is converted first. For example, 5 nodes at 10 MB gives 52,428,800 bytes, which
        // fmtBytes formats. In Int arithmetic, 300 nodes at 10 MB (3000 MB) would overflow.
        Text(
            T(
                "依次经每个节点下载测试文件，每个节点最多 %d 秒或 %d MB。共 %d 个节点，最多约消耗 %s 流量。",
                seconds, megabytes, ids.size, fmtBytes(ids.size.toLong() * megabytes * 1048576L),
            )
        )
    }
}

// ── manual add dialog ────────────────────────────────────────────────────────

private fun dismissManualAdd(dialog: MutableState<String?>) {
    dialog.value = null
}

/**
 * The dialog is closed first, then Repo.addInBackground gets the entered name and subscription
 * address exactly as given.
 */
private fun confirmManualAdd(dialog: MutableState<String?>, name: String, url: String) {
    dialog.value = null
    Repo.addInBackground(name, url)
}

/**
 * Has the same effect as dismissManualAdd, used by the cancel button rather than by dismissing the
 * dialog.
 */
private fun cancelManualAdd(dialog: MutableState<String?>) {
    dialog.value = null
}

// ── delete selected groups dialog ────────────────────────────────────────────

@Composable
private fun DeleteGroupsButton(
    scope: CoroutineScope,
    ids: Set<Long>,
    toaster: Toaster,
    selection: Selection<Long>,
    dialog: MutableState<String?>,
) {
    // Danger kind marks the delete action. The same ids set shown in DeleteGroupsText is the one
    // deleted.
    NbButton(T("删除"), { deleteSelectedGroups(scope, dialog, ids, selection, toaster) }, kind = BtnKind.Danger)
}

private fun deleteSelectedGroups(
    scope: CoroutineScope,
    dialog: MutableState<String?>,
    ids: Set<Long>,
    selection: Selection<Long>,
    toaster: Toaster,
) {
    // Clearing `dialog` before the launch hides the confirmation while deletePolicies runs with the
    // ids, the selection and the toaster.
    dialog.value = null
    scope.launch { deletePolicies(ids, selection, toaster) }
}

@Composable
private fun DeleteGroupsCancelButton(dialog: MutableState<String?>) {
    NbButton(T("取消"), { cancelDeleteGroups(dialog) }, kind = BtnKind.Secondary)
}

private fun cancelDeleteGroups(dialog: MutableState<String?>) {
    dialog.value = null
}

@Composable
private fun DeleteGroupsText(ids: Set<Long>) {
    // The count in the message comes from ids.size, so it matches the set that DeleteGroupsButton
    // deletes.
    Text(T("确定删除选中的 %d 个分组代理吗？用到它们的规则会改走当前节点。", ids.size))
}

/**
 * General dismiss handler: it clears whichever dialog `dialog` currently selects.
 */
private fun dismissDialog(dialog: MutableState<String?>) {
    dialog.value = null
}

/**
 * Strings of up to 10 characters pass through unchanged. Longer ones keep their first 10 and last
 * 4 characters around a bullet run, so "abcdefghijklmnopqrst" becomes "abcdefghij•••qrst".
 */
private fun maskHost(h: String): String =
    if (h.length <= 10) h else h.take(10) + "•••" + h.takeLast(4)

// 节点分享 / 码详情行(国家/地区就是名称前的旗帜):协议、地区、地址、端口
internal fun nodeQrDetails(p: Profile): List<Pair<String, String>> {
    // runCatching covers an outbound whose "server" entry is not a JSON primitive, since
    // jsonPrimitive throws for objects and arrays. A malformed or missing value becomes an empty
    // string rather than a crash.
    val server = runCatching { p.outbound["server"]?.jsonPrimitive?.content }.getOrNull().orEmpty()
    val port = runCatching { p.outbound["server_port"]?.jsonPrimitive?.content }.getOrNull().orEmpty()
    // listOfNotNull drops each optional row whose value came out empty. The protocol row is always
    // present, and region, address and port rows appear only when known.
    return listOfNotNull(
        T("协议") to protocolName(p.type),
        p.region.takeIf { it.isNotEmpty() }?.let { T("地区") to "${flagOf(it)} ${Places.name(it)}" },
        server.takeIf { it.isNotEmpty() }?.let { T("地址") to maskHost(it) },
        port.takeIf { it.isNotEmpty() }?.let { T("端口") to it },
    )
}

// 订阅分享 / 码详情行:地址(掩码)、节点数、流量(有则显)
private fun subQrDetails(g: Group): List<Pair<String, String>> {
    // Uri.getHost returns null for a URL without an authority, and a parse failure is caught.
    // Either way orEmpty yields "", so the address row still appears, with an empty masked value.
    val host = runCatching { Uri.parse(g.url).host }.getOrNull().orEmpty()
    val usage = g.usage
    // Counts the entries in Repo.allNodes that carry this group's id, skipping those flagged info,
    // so only real proxy entries are counted.
    val total = Repo.allNodes.value.count { it.groupId == g.id && !it.info }
    return listOfNotNull(
        T("地址") to maskHost(host),
        T("节点") to T("%d 个", total),
        if (usage != null && usage.total > 0) {
            // The usage row appears only when the subscription reports a positive total. The used
            // amount is download plus upload, so 3 GB down and 1 GB up against 10 GB reads as 4 GB
            // over 10 GB.
            T("已用") to fmtBytes(usage.download + usage.upload) + " / " + fmtBytes(usage.total)
        } else null,
    )
}

fun copyToClipboard(text: String) {
    // Replaces the system primary clip with a plain-text clip labelled "NextBox".
    App.clipboard.setPrimaryClip(ClipData.newPlainText("NextBox", text))
}

/**
 * The body of the Nodes tab: the group card pager while nothing is searched or picked, then either
 * the policy cards (policy mode) or the node rows of the current group or search. A node row taps
 * to select (or toggles its pick), long-presses to drag it into a new place or, without a drag, to
 * open its menu; a card long-press opens that group's menu.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun NodesBody(
    pad: PaddingValues,
    list: LazyListState,
    cardPager: PagerState,
    pages: List<GroupPage>,
    allNodes: List<Profile>,
    policiesState: State<List<PolicyView>>,
    appState: State<AppState>,
    updating: Set<Long>,
    results: List<Profile>,
    showPolicies: MutableState<Boolean>,
    idle: Boolean,
    query: MutableState<String?>,
    filter: MutableState<SearchFilter>,
    picked: MutableState<Set<Long>?>,
    flash: MutableState<Any?>,
    groupNames: Map<Long, String>,
    nodesById: Map<Long, Profile>,
    runningNode: State<Long>,
    policyOpen: State<String>,
    testing: State<Set<Long>>,
    speedActive: State<Boolean>,
    anyTest: Boolean,
    policyTest: MutableState<Pair<Long, String>?>,
    speedIds: MutableState<List<Long>?>,
    speedFor: MutableLongState,
    dialog: MutableState<String?>,
    groupSheet: MutableState<Boolean>,
    qr: MutableState<QrShow?>,
    unlockFor: MutableLongState,
    deleting: MutableState<Set<Long>?>,
    arranged: MutableState<List<Profile>?>,
    drag: DragState,
    selection: Selection<Long>,
    profiles: State<List<Profile>>,
    scope: CoroutineScope,
    toast: Toaster,
    onEdit: (Long) -> Unit,
    onNewChain: (Long) -> Unit,
    onGroupAction: (Group, String) -> Unit,
) {
    val c = Nb.c
    val state = appState.value
    val policies = policiesState.value
    // The group whose card was long-pressed; its menu opens over the card.
    val cardMenu = remember { mutableStateOf<Group?>(null) }
    val memberSort = remember { mutableStateOf(emptyMap<Long, MemberSort>()) }
    // Rows can be dragged only in the plain list of one group: not while searching, picking or in
    // policy mode.
    val canDrag = idle && query.value == null && !showPolicies.value
    val shown = results
    LazyColumn(
        Modifier.fillMaxSize(),
        state = list,
        contentPadding = PaddingValues(
            start = 16.dp, top = pad.calculateTopPadding() + 4.dp, end = 16.dp,
            bottom = pad.calculateBottomPadding() + 80.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The card pager shows only while no search or pick is going on.
        if (idle) item(key = "cards") {
            Box {
                cardPager.GroupCard(
                    pages, allNodes, policies, state.selectedPolicy, updating,
                    { groupSheet.value = true },
                    { g -> onGroupAction(g, "update") },
                    { dialog.value = "order" },
                    { g -> cardMenu.value = g },
                    onSortBy = { g, key -> scope.launch { sortGroupSave(g, key, toast) } },
                )
                NbMenu(cardMenu.value != null, { cardMenu.value = null }) {
                    cardMenu.value?.let { g -> GroupMenuItems(g, { cardMenu.value = null }) { onGroupAction(g, it) } }
                }
            }
        }
        if (showPolicies.value) {
            items(policies.size, key = { "p" + policies[it].id }) { i ->
                NodesPolicyItem(
                    policies, c, Modifier, appState, flash, selection, anyTest, testing, speedActive, scope, toast,
                    nodesById, runningNode, memberSort, policyOpen, policyTest, speedIds, speedFor, dialog,
                )(this, i)
            }
        } else {
            items(shown, key = { it.id }) { profile ->
                // A null set leaves pickedState null, and together with canDrag being false it is
                // the only case that enables the long-click menu.
                val pickSet = picked.value
                // Remembered per row, so the flag survives recomposition of this item and is shared
                // by the long-press, menu and dismiss handlers.
                val menuOpen = remember { mutableStateOf(false) }
                // The press offset is written by pressPosition and read back as the menu anchor.
                val menuPress = remember { mutableStateOf(Offset.Zero) }
                // Item placement animation is off while a row is being dragged. The ids of the
                // visible list, in order, are handed to longPressDrag along with this row's key; a
                // drop commits the new order, a long press without a drag opens the menu.
                val rowModifier = Modifier.pressPosition(PressOffsetChange(menuPress))
                    .animateItem(placementSpec = if (drag.key != null) null else Motion.itemPlacement)
                    .dragRow(drag, profile.id).dragAbove(drag, profile.id)
                    .longPressDrag(
                        drag, profile.id, shown.map { it.id }, 6.dp, canDrag,
                        ArrangeMove(shown, arranged), ReorderProfiles(scope, arranged, profiles, toast),
                        RowMenuOpen(menuOpen),
                    )
                // The row and its menu share one box so the menu anchors at the press position.
                Box(rowModifier) {
                    // A group label is shown only while a query exists, even a blank one, and
                    // allGroups is set.
                    val groupName = if (query.value != null && filter.value.allGroups) groupNames[profile.groupId] else null
                    NodeRow(
                        profile,
                        // A row counts as selected only when its id matches and no policy is in
                        // use.
                        isBold = profile.id == state.selectedId && state.selectedPolicy == 0L,
                        showTests = profile.id in testing.value,
                        // null when there is no pick set, otherwise membership.
                        selected = pickSet?.let { profile.id in it },
                        // The search text is marked in the name.
                        flagLabel = (query.value ?: "").trim(),
                        badge = groupName,
                        highlighted = flash.value == profile.id,
                        onClick = NodesRowSelectAction(pickSet, profile, toast, scope, picked),
                        onTick = if (canDrag || pickSet != null) null else RowMenuOpen(menuOpen),
                    )
                    NbContextMenu(menuOpen.value, menuPress.value, { menuOpen.value = false }) {
                        NodesRowMenu(
                            profile, scope, toast, onEdit, onNewChain, menuOpen, speedIds, dialog, speedActive,
                            testing, unlockFor, qr, picked, deleting,
                        )
                    }
                }
            }
        }
    }
}

/**
 * The bottom overlay of the Nodes tab: while policies are being picked, the button that deletes
 * them; in the node list, unless nodes are picked, the add button that opens the add sheet.
 */
@Composable
private fun BoxScope.NodesBottomBar(
    selection: Selection<Long>,
    picked: MutableState<Set<Long>?>,
    dialog: MutableState<String?>,
    showRules: MutableState<Boolean>,
    showPolicies: MutableState<Boolean>,
) {
    val modifier = Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = LocalBottomInset.current + 12.dp)
    when {
        selection.active -> NbButton(
            T("删除"), { dialog.value = "delete-policies" }, modifier,
            enabled = selection.count > 0, kind = BtnKind.Danger,
        )
        !showPolicies.value && picked.value == null -> NbButton(T("添加"), { showRules.value = true }, modifier)
    }
}

/*
 * Deletes the given group through Repo, identified only by its id.
 */
suspend fun removeGroup(group: Group) {
    Repo.deleteGroup(group.id)
}

/*
 * Deletes every profile whose id is in the given set through Repo.
 */
suspend fun removeProfiles(ids: Set<Long>) {
    Repo.deleteProfiles(ids)
}

/*
 * Saves a group's edited name and URL, showing the failure message, or a translated default, as an
 * error toast.
 */
suspend fun saveGroupEdit(group: Group, name: String, url: String, toast: Toaster) {
    Repo.editGroup(group, name, url).onFailure { toast.error(it.message ?: T("保存失败")) }
}

/*
 * Saves a group's DNS server and shows any failure as an error toast.
 */
suspend fun saveGroupDns(group: Group, server: String, toast: Toaster) {
    // The group's current remote value is passed back unchanged, and a failure without a message
    // falls back to a translated default.
    Repo.setGroupDns(group.id, group.dns?.remote ?: "", server).onFailure { toast.error(it.message ?: T("保存失败")) }
}

/*
 * Saves the group sort key and direction, and shows an error toast if saving fails.
 */
suspend fun saveGroupSort(key: String, dir: String, toast: Toaster) {
    Repo.sortGroup(key, dir).onFailure { toast.error(it.message ?: T("保存失败")) }
}

/*
 * Moves the group's sort direction for a key one step with Sorting.next (Sorting.nextHighFirst for
 * speed, so the fastest come first) and saves it through Repo.
 */
private suspend fun sortGroupSave(group: Group, key: String, toast: Toaster) {
    // The direction steps on from the group's own when the group already sorts by this key, and
    // starts over otherwise.
    val dir = if (group.sortBy == key) group.sortDir else ""
    val newDir = if (key == "speed") Sorting.nextHighFirst(dir) else Sorting.next(dir)
    // An empty direction saves an empty key as well, so the group falls back to its default order;
    // on failure the error message is shown, or a fixed fallback text if there is none.
    coroutineScope { SortGroupByKey(newDir, key, toast)(this) }
}

/*
 * Creates a group through Repo.addGroup; only a failure is reported, as an error toast with
 * fallback text.
 */
/** 新建分组，失败时 toast 提示。 */
internal suspend fun addGroupNamed(name: String, toast: Toaster) {
    Repo.addGroup(name).onFailure { e -> toast.error(e.message ?: T("创建失败")) }
}

/*
 * The progress toast comes before Repo.addWarp; its Result then drives either a success toast with
 * an immediate group switch, or an error toast.
 */
/** 注册 Cloudflare WARP 并生成节点，成功后切到该节点所在的组。 */
internal suspend fun registerWarp(toast: Toaster) {
    toast(T("正在向 Cloudflare 注册…"))
    Repo.addWarp()
        .onSuccess { p -> toast.ok(T("已生成 WARP 节点：%s", p.name)); Repo.selectGroupNow(p.groupId) }
        .onFailure { e -> toast.error(e.message ?: T("生成失败")) }
}

/*
 * Passes the profile's id to Repo.select and suspends until it returns.
 */
internal suspend fun selectProfileNode(p: Profile) {
    Repo.select(p.id)
}

/*
 * Turns a node-row tap into exactly one outcome, checked in this order: toggle the node in
 * multi-select mode, show a toast for a subscription info entry, or launch a coroutine that
 * selects the node.
 */
/**
 * 节点行点击：多选模式下切换该节点的选中状态；订阅信息条目只提示；
 * 其余情况在 [scope] 中启动协程选中该节点。
 */
internal class NodesRowSelectAction(
    private val sel: Set<Long>?,
    private val p: Profile,
    private val toast: Toaster,
    private val scope: CoroutineScope,
    private val picked: MutableState<Set<Long>?>,
) : (() -> Unit) {

    override fun invoke() {
        // A non-null sel means multi-select is on, and it takes priority, so info entries can
        // also be toggled there.
        if (sel == null && p.info) {
            toast(T("\u201c%s\u201d是订阅里的信息条目，不是节点", p.name))
        } else {
            ToggleProfileSelection(sel, p, scope, picked)()
        }
    }
}

/*
 * Commits a rearrangement: when arranged holds an order that differs from profiles, it saves the
 * new id order in a coroutine and toasts on failure.
 */
internal class ReorderProfiles(
    private val scope: CoroutineScope,
    private val arranged: MutableState<List<Profile>?>,
    private val profiles: State<List<Profile>>,
    private val toast: Toaster
) : () -> Unit {
    override fun invoke() {
        val newOrder = arranged.value?.map { it.id }
        if (newOrder != null) {
            val orig = profiles.value.map { it.id }
            // An unchanged order skips the save and clears arranged at once.
            if (newOrder != orig) {
                scope.launch {
                    Repo.reorderProfiles(newOrder).onFailure { toast.error(it.message ?: T("保存失败")) }
                    // Cleared only after the save returns, so arranged stays set until then.
                    arranged.value = null
                }
                return
            }
        }
        // A null or unchanged order just resets arranged.
        arranged.value = null
    }
}

/*
 * Opens the row menu by setting the shared rowMenu flag to true.
 */
internal class RowMenuOpen(
    private val rowMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        rowMenu.value = true
    }
}

/*
 * Consumes reveal requests by first clearing the pending request, the picked item and the search
 * query. A policy target opens the Policies view and scrolls to that policy. A node target selects
 * the node's group, waits for the node to reach the filtered profiles, scrolls near it and flashes
 * it for 1.6 s. The flash state holds a "p"-prefixed string for policies and the raw node id for
 * nodes, and each row compares against its own form.
 */
internal class NodesRevealCollector(
    private val list: LazyListState,
    private val picked: MutableState<Set<Long>?>,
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

/**
 * Fetches the share link of [p] through Repo.exportLinks and hands it to [onLink]; a node without
 * one, or a failure, is told through [toast] instead.
 */
internal fun shareLink(scope: CoroutineScope, toast: Toaster, p: Profile, onLink: (String) -> Unit) {
    scope.launch {
        Repo.exportLinks(listOf(p.id))
            .onSuccess { text -> text.lines().firstOrNull { it.isNotBlank() }?.let(onLink) ?: toast.error(T("这个节点没有分享链接")) }
            .onFailure { toast.error(it.message ?: T("导出失败")) }
    }
}
