/*
 * Draws the card for one policy: a header row with a selection tick, status ring, name,
 * description, status line and fold chevron, then either a compact summary or the full, sortable
 * member list. PolicyUseCard fills in defaults, works out the current node id and hands
 * everything to the card's content. The content shows PolicyNodeList while folded and
 * PolicySortedList while open, and both draw nodes through MemberItem or MemberRow. Latency, speed
 * and profile data come only from the caller's lookup functions keyed by node id, and a latency
 * or speed of zero means nothing is known.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.PolicyNode
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.protocolName
import dev.ralmevo.nextbox.ui.FlagText
import dev.ralmevo.nextbox.ui.Motion
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.SelectTick
import dev.ralmevo.nextbox.ui.Sorting
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.flagOf
import dev.ralmevo.nextbox.ui.fmtSpeed
import dev.ralmevo.nextbox.ui.nextDailyTest
import dev.ralmevo.nextbox.ui.policyHow
import dev.ralmevo.nextbox.ui.splitFlag
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbColors
import dev.ralmevo.nextbox.ui.theme.NbType
import dev.ralmevo.nextbox.ui.transportLabel

/**
 * Emits the card. The defaults give a card that is not selecting and not selected, has no long
 * press, reports zero latency and speed, uses a fresh sort, has no sort callback or tests, is
 * expanded, has no fold toggle and has no profiles.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PolicyUseCard(
    view: PolicyView,
    inUse: Boolean,
    activeId: Long,
    onClick: () -> Unit,
    onSelectNode: (Long) -> Unit,
    selecting: Boolean = false,
    selected: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    // zero answers for every id, which all renderers here read as no measurement
    latencyOf: (Long) -> Int = { 0 },
    speedOf: (Long) -> Long = { 0L },
    sort: MemberSort = MemberSort(),
    onSort: ((String) -> Unit)? = null,
    tests: MemberTests? = null,
    // Without an explicit value the card starts open; collapsing still needs a toggle callback as
    // well.
    expanded: Boolean = true,
    onToggleExpand: (() -> Unit)? = null,
    // A null profile leaves MemberRow without a transport label or latency error.
    profileOf: (Long) -> Profile? = { null },
) {
    val colors = Nb.c
    // Every renderer below receives this wrapper instead of the raw lookup, so a node without a
    // measured latency shows its own stored latency.
    val latencyLookup: (Long) -> Int = remember(latencyOf, view) { { id -> latencyOrFallback(latencyOf, view, id) } }
    // Node shown as current: the pinned one while in use, otherwise the policy's own selection.
    // A nonzero activeId wins only while the policy is in use; 0 stands for no pinned node.
    val currentId = when {
        inUse && activeId != 0L -> activeId
        view.mode == "select" -> view.nodes.firstOrNull { it.id == view.selected }?.id ?: view.nodes.firstOrNull()?.id ?: 0L
        // Speed and fallback modes have no first-node fallback: the selected id counts only if a
        // node carries it, otherwise the result is 0, the same as for every other mode.
        view.mode == "speed" || view.mode == "fallback" -> view.nodes.firstOrNull { it.id == view.selected }?.id ?: 0L
        else -> 0L
    }
    // The background marks selection and the border marks use; while selecting, the border stays
    // plain even for the policy in use.
    NbCard(
        // The whole card takes taps through onClick and long presses through onLongClick.
        Modifier.combinedClickable(onLongClick = onLongClick, onClick = onClick),
        padding = PaddingValues(14.dp),
        color = if (selected) colors.accentSoft else colors.card,
        borderColor = if (inUse && !selecting) colors.accent.copy(alpha = 0.6f) else colors.cardBorder,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The tick is emitted in every state; SelectTick itself receives selecting and
            // selected.
            SelectTick(selecting, selected)
            // The status ring shows only outside selection. It is an 18-unit circle whose ring is
            // 5 wide in the accent colour when in use and 2 wide in the line colour otherwise,
            // followed by 12 units of space.
            if (!selecting) {
                Box(
                    Modifier.size(18.dp).clip(CircleShape)
                        .border(if (inUse) 5.dp else 2.dp, if (inUse) colors.accent else colors.line, CircleShape)
                )
                Spacer(Modifier.width(12.dp))
            }
            // The text column takes weight 1, so it fills the width left between the ring and the
            // chevron.
            Column(Modifier.weight(1f)) {
                // The name uses the accent ink while in use; the second line comes from policyHow,
                // which receives the whole view.
                Text(view.name, color = if (inUse) colors.accentInk else colors.text, maxLines = 1, style = NbType.bodyBold)
                Text(policyHow(view), color = colors.muted, maxLines = 1, style = NbType.small)
                // The status line: a notice in the bad colour when there are no nodes, a bold
                // label in accent ink when in use, or nothing. The empty check comes first, so an
                // in-use policy with no nodes shows only the notice.
                if (view.nodes.isEmpty()) {
                    Text(T("没有可用节点"), color = colors.bad, style = NbType.small)
                } else if (inUse) {
                    Text(T("正在使用"), color = colors.accentInk, style = NbType.small.copy(fontWeight = FontWeight.SemiBold))
                }
            }
            // The chevron needs a toggle callback, at least one node and no selection in progress.
            // The same checks, minus the node check, decide collapsed below.
            if (onToggleExpand != null && view.nodes.isNotEmpty() && !selecting) {
                // The rotation animates toward 180 when open and toward 0 when folded, using
                // Motion's base timing; "pfold" labels the animation.
                val rotation by animateFloatAsState(if (expanded) 180f else 0f, Motion.base(), label = "pfold")
                val label = if (expanded) T("收起") else T("展开")
                // A 30-unit circular tap target with 4 units of start padding calls onToggle; it
                // centers the 18-unit chevron.
                Box(
                    Modifier.padding(start = 4.dp).size(30.dp).clip(CircleShape)
                        .clickable(onClickLabel = label, onClick = onToggleExpand),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(NbIcons.chevronDown, label, Modifier.size(18.dp).graphicsLayer { rotationZ = rotation }, tint = colors.muted)
                }
            }
        }
        // collapsed holds only when there is a toggle callback, the card is folded and no
        // selection is running. With onToggle null, expanded is ignored and the full list shows.
        val collapsed = onToggleExpand != null && !expanded && !selecting
        // Exactly one of the two sections is visible for a policy with nodes, and neither is
        // visible for an empty one.
        AnimatedVisibility(collapsed && view.nodes.isNotEmpty(), enter = Motion.reveal(), exit = Motion.conceal()) {
            PolicyNodeList(view, latencyLookup, colors, currentId, onSelectNode, speedOf)
        }
        // showAll is reset to false whenever the view's id changes, so a card reused for another
        // policy starts with the short list.
        val showAll = remember(view.id) { mutableStateOf(false) }
        AnimatedVisibility(!collapsed && view.nodes.isNotEmpty(), enter = Motion.reveal(), exit = Motion.conceal()) {
            PolicySortedList(onSort, tests, selecting, view, sort, latencyLookup, speedOf, colors, showAll.value,
                { showAll.value = !showAll.value }, currentId, profileOf, onSelectNode)
        }
    }
}

// Falls back to the node's own latency when no measurement is known.
private fun latencyOrFallback(latencyOf: (Long) -> Int, view: PolicyView, id: Long): Int {
    // Any nonzero measured value, negative ones included, is returned unchanged, and only 0
    // triggers the fallback. For id 5 with a measured 0 and node 5 storing 120, the result is
    // 120. If node 5 is absent, the result is 0.
    val measured = latencyOf(id)
    if (measured != 0) return measured
    return view.nodes.firstOrNull { it.id == id }?.latency ?: 0
}

/**
 * Summary shown while folded. It is an indented column holding the current node's chip, the next
 * daily test time for scheduled policies that are not in select mode, and a line with the node
 * count. Once any latency is known, that line also shows the count of reachable nodes and the
 * fastest latency.
 */
@Composable
private fun PolicyNodeList(
    view: PolicyView, latencyOf: (Long) -> Int, colors: NbColors, currentId: Long,
    onSelectNode: (Long) -> Unit, speedOf: (Long) -> Long,
) {
    // Latencies come from the wrapped lookup in node order. Only positive values count as
    // reachable, and the smallest of them becomes fastest. For latencies 0, 85, -1 and 40,
    // reachable is 85 and 40 and fastest is 40; with none positive, fastest is null.
    val latencies = view.nodes.map { latencyOf(it.id) }
    val fastest = latencies.filter { it > 0 }.minOrNull()
    Column(Modifier.padding(start = 30.dp, top = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // When no node carries currentId, the line with the current chip is left out.
        val current = view.nodes.firstOrNull { it.id == currentId }
        if (current != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A prefix, 6 units of space, then the current node's chip drawn in its current
                // style.
                Text(T("正在用"), color = colors.muted, style = NbType.small)
                Spacer(Modifier.width(6.dp))
                MemberItem(colors, view, onSelectNode, speedOf, latencyOf, current, true)
            }
        }
        // Only policies whose mode is not select and whose schedule is daily get this line.
        if (view.mode != "select" && view.schedule == "daily") {
            Text(T("下次测试 %s", nextDailyTest(view.times)), color = colors.muted, style = NbType.small)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(T("%d 个节点", view.nodes.size), color = colors.text, fontWeight = FontWeight.SemiBold, style = NbType.small)
            // The reachability summary appears once any node has a measured latency. Any nonzero
            // value counts, negatives included: with latencies 0 and -1 the block still shows,
            // with 0 available and a dash for fastest.
            if (latencies.any { it != 0 }) {
                Text(" · " + T("可用"), color = colors.muted, style = NbType.small)
                // Available counts only positive latencies, the same rule that picked fastest.
                Text(" ${latencies.count { it > 0 }}", color = colors.good, fontWeight = FontWeight.SemiBold, style = NbType.small)
                Text(" · " + T("最快"), color = colors.muted, style = NbType.small)
                // 40 becomes " 40 ms"; a null fastest shows a dash after the space.
                Text(
                    " " + (if (fastest != null) "$fastest ms" else "—"),
                    color = latencyColor(fastest), fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.Monospace, style = NbType.small,
                )
            }
        }
    }
}

/**
 * Content shown while open: the member rows in sorted order, a show-all toggle for long lists,
 * and two stat tiles for fastest latency and fastest download. The tiles appear only when sort
 * and test callbacks are present and no selection is running.
 */
@Composable
private fun PolicySortedList(
    onSort: ((String) -> Unit)?, tests: MemberTests?, selecting: Boolean, view: PolicyView, sort: MemberSort,
    latencyOf: (Long) -> Int, speedOf: (Long) -> Long, colors: NbColors, showAll: Boolean, onShowAll: () -> Unit,
    currentId: Long, profileOf: (Long) -> Profile?, onSelectNode: (Long) -> Unit,
) {
    Column {
        // 8 units of space go above, then a nested column inset 22 at the start holds the rows.
        Spacer(Modifier.height(8.dp))
        Column(Modifier.padding(start = 22.dp)) {
            // A by value of latency or speed sorts through Sorting with dir; any other value keeps
            // the view's own node order.
            val sorted = when (sort.by) {
                "latency" -> Sorting.byLatency(view.nodes, sort.dir) { n: PolicyNode -> latencyOf(n.id) }
                "speed" -> Sorting.bySpeed(view.nodes, sort.dir) { n: PolicyNode -> speedOf(n.id) }
                else -> view.nodes
            }
            // Collapsed lists show eight rows and keep the current node among them. With 12 sorted
            // nodes and the current one tenth, the first 8 miss it, so the rows become the current
            // node followed by the first 7. When no node carries currentId, only the first 7 show.
            // With showAll set, or with 8 nodes or fewer, every sorted node shows.
            val shown = if (!showAll && sorted.size > 8) {
                val first = sorted.take(8)
                if (first.any { it.id == currentId }) first
                else sorted.filter { it.id == currentId } + first.take(7)
            } else sorted
            // current is an id match, so every node sharing currentId is highlighted.
            for (node in shown) {
                MemberRow(profileOf, latencyOf, speedOf, colors, view, onSelectNode, node, node.id == currentId)
            }
            // The toggle appears whenever the sorted list has more than 8 nodes, in either state.
            // Folded, it shows a label carrying the full count; open, it shows the collapse label.
            if (sorted.size > 8) {
                Text(
                    if (showAll) T("收起") else T("显示全部 %d 个", sorted.size),
                    Modifier.align(Alignment.CenterHorizontally).clip(RoundedCornerShape(8.dp))
                        .clickable(onClick = onShowAll).padding(horizontal = 12.dp, vertical = 6.dp),
                    color = colors.accentInk, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // Stats need both onSort and tests and no selection in progress, so a card that uses the
        // null default for either never shows them.
        if (onSort != null && tests != null && !selecting) {
            val fastest = view.nodes.map { latencyOf(it.id) }.filter { it > 0 }.minOrNull()
            // topSpeed is the largest positive speed, or null when there is none. For speeds 0,
            // 2048 and 512 it is 2048.
            val topSpeed = view.nodes.map { speedOf(it.id) }.filter { it > 0L }.maxOrNull()
            // dirOf maps a sort key to the sort's direction only when that key is the active one,
            // and to an empty string otherwise, so at most one tile shows a direction.
            val dirOf = { key: String -> if (sort.by == key) sort.dir else "" }
            // The row fills the width, inset 30 at the start and 10 at the top; both tiles take
            // weight 1 and split the width evenly.
            Row(Modifier.fillMaxWidth().padding(start = 30.dp, top = 10.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The hint and the running flag follow tests.latency. The tile's test action comes
                // from tests, while its sort action reports the key latency to onSort.
                Stat(
                    T("最快延迟"), if (fastest != null) "$fastest ms" else "—", latencyColor(fastest),
                    Modifier.weight(1f), dirOf("latency"), NbIcons.bolt,
                    T(if (tests.latency) "停止测延迟" else "测这一组的延迟"), tests.latency, tests.idle,
                    tests.onLatency, { onSort("latency") },
                )
                // The speed tile mirrors the latency one; its value uses the plain text colour
                // rather than a latency colour.
                Stat(
                    T("最快下载"), topSpeed?.let { fmtSpeed(it) } ?: "—", colors.text,
                    Modifier.weight(1f), dirOf("speed"), NbIcons.download,
                    T(if (tests.speed) "停止测下载速度" else "测这一组的下载速度"), tests.speed, tests.idle,
                    tests.onSpeed, { onSort("speed") },
                )
            }
        }
    }
}

/**
 * Compact chip for the current node in the summary. It is a pill at most 200 units wide, filled
 * and bordered in accent colours when current, and holds the flag, the name, a speed when positive
 * and a latency when nonzero. In select mode a tap reports the node's id through onSelectNode; in
 * any other mode the chip has no click handler.
 */
@Composable
private fun MemberItem(
    colors: NbColors, view: PolicyView, onSelectNode: (Long) -> Unit, speedOf: (Long) -> Long,
    latencyOf: (Long) -> Int, node: PolicyNode, current: Boolean,
) {
    // splitFlag returns a pair of the leading flag and the remaining label taken from the node's
    // name.
    var (flag, label) = splitFlag(node.name)
    val pill = RoundedCornerShape(50)
    val click = if (view.mode == "select") Modifier.clickable { onSelectNode(node.id) } else Modifier
    // The 10 by 5 padding is applied after the border and the click area, so it sits inside both.
    Row(
        Modifier.widthIn(max = 200.dp).clip(pill).background(if (current) colors.accentSoft else colors.card)
            .border(1.dp, if (current) colors.accent else colors.line, pill)
            .then(click).padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When the name carries no flag, flagOf derives one from the region; if that is empty
        // too, the flag and its spacer are left out.
        if (flag.isEmpty()) flag = flagOf(node.region)
        if (flag.isNotEmpty()) {
            FlagText(flag, fontSize = 12.sp)
            Spacer(Modifier.width(4.dp))
        }
        // The label takes the remaining width without being forced to fill it, and switches to
        // the text colour and strong weight for the current node.
        Text(
            label, Modifier.weight(1f, false), color = if (current) colors.text else colors.muted, fontSize = 12.sp,
            fontWeight = if (current) FontWeight.SemiBold else FontWeight.Normal, maxLines = 1,
        )
        // Speed text is added only for positive speeds, set in a 10.5 size.
        val speed = speedOf(node.id)
        if (speed > 0L) {
            Spacer(Modifier.width(6.dp))
            Text(fmtSpeed(speed), color = colors.muted, fontSize = 10.5.sp, fontFamily = FontFamily.Monospace, maxLines = 1)
        }
        // Unlike the speed check, any nonzero latency is shown, so a negative value also reaches
        // LatencyText.
        val latency = latencyOf(node.id)
        if (latency != 0) {
            Spacer(Modifier.width(6.dp))
            LatencyText(latency)
        }
    }
}

/**
 * One row of the open list. It spans the full width with 10-unit rounded corners, is tinted only
 * for the current node, and holds the flag, a column with the name and a detail line, an optional
 * speed and an end-aligned latency cell. Like the chip, it takes clicks only in select mode.
 * Profile, latency and speed are each looked up once per row by node id.
 */
@Composable
private fun MemberRow(
    profileOf: (Long) -> Profile?, latencyOf: (Long) -> Int, speedOf: (Long) -> Long, colors: NbColors,
    view: PolicyView, onSelectNode: (Long) -> Unit, node: PolicyNode, current: Boolean,
) {
    var (flag, label) = splitFlag(node.name)
    // profileOf may return null, as the default does; both later uses check for it.
    val profile = profileOf(node.id)
    val latency = latencyOf(node.id)
    val speed = speedOf(node.id)
    val click = if (view.mode == "select") Modifier.clickable { onSelectNode(node.id) } else Modifier
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
            .background(if (current) colors.accentSoft else Color.Transparent)
            .then(click).padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (flag.isEmpty()) flag = flagOf(node.region)
        if (flag.isNotEmpty()) {
            FlagText(flag, fontSize = 13.sp)
            Spacer(Modifier.width(8.dp))
        }
        // The name column takes weight 1, leaving only the space it needs to the speed text and
        // the latency cell.
        Column(Modifier.weight(1f)) {
            // The name is set in size 13, strong when current and medium otherwise.
            Text(
                label, color = colors.text, fontSize = 13.sp,
                fontWeight = if (current) FontWeight.SemiBold else FontWeight.Medium, maxLines = 1,
            )
            // The detail line joins the protocol name and the transport with a separator and
            // drops empty parts; without a profile the transport is empty.
            val transport = profile?.let { transportLabel(it.type, it.outbound) } ?: ""
            val detail = listOf(protocolName(node.type), transport).filter { it.isNotEmpty() }.joinToString(" · ")
            Text(detail, color = colors.muted, fontSize = 10.5.sp, maxLines = 1)
        }
        // Speed shows only when positive, 8 units from the name column.
        if (speed > 0L) {
            // Speed of a node that failed its latency test is dimmed.
            Text(
                fmtSpeed(speed), Modifier.padding(start = 8.dp),
                color = if (latency < 0) colors.muted.copy(alpha = 0.45f) else colors.muted,
                fontSize = 11.sp, fontFamily = FontFamily.Monospace, maxLines = 1,
            )
        }
        // The latency cell is at least 58 wide and aligns its content to the end, so latency
        // values line up across rows whatever the speed text takes.
        Box(Modifier.widthIn(min = 58.dp).padding(start = 8.dp), contentAlignment = Alignment.CenterEnd) {
            // The profile's latency error goes to LatencyText next to the value; with no profile
            // an empty string is passed.
            LatencyText(latency, loss = profile?.latencyError ?: "")
        }
    }
}
