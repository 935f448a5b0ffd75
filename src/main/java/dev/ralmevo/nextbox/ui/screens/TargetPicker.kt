/*
 * Draws a full-page chooser for a rule target and reports the choice as one string: "proxy",
 * "direct", "block", "policy:<id>" or "node:<id>". TargetPickerPage keeps two remembered states,
 * the group search text and whether the node list is open. It filters the groups by that text and
 * hands everything to a lazy column built by madeContent. That column stacks an optional subtitle,
 * the proxy/direct/block card, a group header with an optional search field, the group card and a
 * card that opens the node picker. Every row is a TargetRow, and every final pick goes through one
 * callback that calls onSelect and then onBack.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.SectionTitle
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.policyMode
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbColors
import dev.ralmevo.nextbox.ui.theme.NbType

/**
 * Thin separator drawn between two TargetRows. The 56 start inset matches 14 row padding + 30
 * badge + 12 gap, so the line begins under the text column rather than under the icon.
 */
@Composable
private fun RowSep() {
    HorizontalDivider(Modifier.padding(start = 56.dp), 0.5.dp, Nb.c.line)
}

/**
 * 选择规则目标的整页：代理、直连、拦截（可选）、分组代理，以及弹出节点列表指定单个节点。
 */
@Composable
fun TargetPickerPage(
    title: String,
    subtitle: String?,
    selected: String,
    policies: List<PolicyView>,
    allowBlock: Boolean,
    onBack: () -> Unit,
    onSelect: (String) -> Unit,
) {
    val c = Nb.c
    // Both remembered states start as "" and false and survive redraws.
    val q = remember { mutableStateOf("") }
    val askNode = remember { mutableStateOf(false) }
    // 按名称过滤分组代理（忽略大小写）
    val query = q.value.trim().lowercase()
    // matched is rebuilt from the full list on every run, in input order. An empty query keeps
    // every group. Example: the query "  HK " becomes "hk" and keeps a group named "Auto-HK",
    // whose lowercase name is "auto-hk".
    val matched = policies.filter { query.isEmpty() || it.name.lowercase().contains(query) }
    // Taps on proxy, direct, block, a group or a node all end here. The value goes to onSelect
    // first, then onBack closes the page.
    val onPick: (String) -> Unit = { picked -> submitAndClose(onSelect, onBack, picked) }
    // FullPage gets the title and onBack for its frame; the body is a lazy column that shows
    // matched exactly as filtered above.
    FullPage(title, onBack) {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp)) {
            madeContent(subtitle, policies, c, selected, onPick, allowBlock, q, matched, askNode)
        }
    }
    // The node picker is drawn after the page, and only while the flag is true. Clearing the flag
    // removes the picker on the next run.
    if (askNode.value) {
        // Collecting the node flow as state makes this branch run again whenever the repository
        // emits a new list. Profiles whose info is true are left out of the choices.
        val nodes = Repo.allNodes.collectAsState().value.filter { !it.info }
        // A nonzero id from RuleUi.nodeId becomes a one-item preselection list. Zero is treated as
        // "no node" and gives an empty list, so nothing is pre-checked.
        val nodeId = RuleUi.nodeId(selected)
        val preselected = if (nodeId != 0L) listOf(nodeId) else emptyList()
        // Dismissing only clears the flag. No value is sent and the page stays open underneath.
        // The chosen handler receives a list of ids, but only its first entry is used.
        NodePicker(nodes, T("指定节点"), preselected, false, 1, { dismissNodePicker(askNode) }) { ids ->
            selectFirstNode(askNode, onPick, ids)
        }
    }
}

/**
 * Dismiss path. It lowers the flag so the next run takes the empty branch and the node picker
 * disappears; no selection is reported.
 */
private fun dismissNodePicker(askNode: MutableState<Boolean>) {
    askNode.value = false
}

/**
 * The flag is cleared before anything is reported, so the picker closes even when no id is
 * chosen. Only the first id is used: [42, 7] gives "node:42". An empty list just closes the
 * picker. The page passes its pick callback here, so a node pick also leaves the page.
 */
private fun selectFirstNode(askNode: MutableState<Boolean>, onSelect: (String) -> Unit, ids: List<Long>) {
    askNode.value = false
    val first = ids.firstOrNull()
    if (first != null) onSelect("node:$first")
}

/**
 * The order matters. onSelect receives the value while the page is still current, and onBack
 * runs only afterwards.
 */
private fun submitAndClose(onSelect: (String) -> Unit, onBack: () -> Unit, v: String) {
    onSelect(v)
    onBack()
}

/**
 * Item keys give each section a stable identity, so the list keeps its items straight when
 * "sub" appears or disappears with the subtitle. The header and group card depend on the full
 * policies list, not matched. A search that matches nothing therefore still shows the header,
 * the field and the "no match" text. The node item is always last.
 */
private fun LazyListScope.madeContent(
    subtitle: String?,
    policies: List<PolicyView>,
    c: NbColors,
    selected: String,
    onSelect: (String) -> Unit,
    allowBlock: Boolean,
    q: MutableState<String>,
    matched: List<PolicyView>,
    askNode: MutableState<Boolean>,
) {
    if (subtitle != null) {
        // Draws the subtitle as small muted text.
        item("sub") { Text(subtitle, Modifier.padding(start = 6.dp, bottom = 12.dp), color = c.muted, style = NbType.small) }
    }
    // Wraps the route rows in a card with zero content padding, because each TargetRow supplies
    // its own spacing.
    item("basic") { NbCard(padding = PaddingValues(0.dp)) { routeRows(selected, onSelect, allowBlock, policies) } }
    if (policies.isNotEmpty()) {
        item("ph") { groupProxySection(policies, q) }
        // Wraps the filtered group rows in a card with zero content padding.
        item("policies") { NbCard(padding = PaddingValues(0.dp)) { policyRows(matched, c, selected, onSelect) } }
    }
    // Puts an 18 spacer above the node card so it stands apart from the group card or route card
    // before it.
    item("node") {
        Spacer(Modifier.height(18.dp))
        NbCard(padding = PaddingValues(0.dp)) { nodeRow(selected, policies, askNode) }
    }
}

/**
 * The proxy and direct rows always appear; the block row appears only when allowBlock is true.
 * A row is marked selected only by an exact string match with selected.
 */
@Composable
private fun routeRows(selected: String, onSelect: (String) -> Unit, allowBlock: Boolean, policies: List<PolicyView>) {
    TargetRow(NbIcons.globe, T("代理"), T("当前节点"), selected == "proxy", onClick = { onSelect("proxy") })
    // Separator between the proxy and direct rows. Another one is added before the block row only
    // when that row is shown.
    RowSep()
    TargetRow(NbIcons.swap, T("直连"), null, selected == "direct", onClick = { onSelect("direct") })
    if (allowBlock) {
        RowSep()
        // The block title comes from RuleUi.targetLabel given the policies, not from a fixed
        // string like the other two rows.
        TargetRow(NbIcons.close, RuleUi.targetLabel("block", policies), null, selected == "block", onClick = { onSelect("block") })
    }
}

/**
 * The header counts all groups, not the filtered ones. With 12 groups it reads "… · 12" even
 * while the search narrows the card to 3.
 */
@Composable
private fun groupProxySection(policies: List<PolicyView>, q: MutableState<String>) {
    SectionTitle(T("分组代理 · %d", policies.size), Modifier.padding(top = 18.dp))
    // 分组较多时才显示搜索框
    if (policies.size > 10) {
        // Typing writes to q. That runs the page again, and the page refilters the groups into a
        // new matched list. With 10 or fewer groups the field never appears, so the query stays ""
        // and matched keeps every group.
        NbField(
            q.value,
            { typed -> q.value = typed },
            Modifier.fillMaxWidth().padding(bottom = 10.dp),
            placeholder = { Text(T("搜索分组代理")) },
            singleLine = true,
        )
    }
}

/**
 * policies here is the filtered list passed down from the page, not the full one.
 */
@Composable
private fun policyRows(policies: List<PolicyView>, c: NbColors, selected: String, onSelect: (String) -> Unit) {
    // An empty list draws only the "no matching groups" text.
    if (policies.isEmpty()) {
        Text(T("没有匹配的分组代理"), Modifier.padding(16.dp), color = c.muted, style = NbType.small)
    }
    policies.forEachIndexed { index, p ->
        // A separator goes before every row except the first, so n rows get n − 1 separators.
        if (index > 0) RowSep()
        // 当前选中的成员节点
        val selectedName = p.nodes.firstOrNull { it.id == p.selected }?.name
        // The detail joins the non-null parts with " · ": the mode text plus the selected member's
        // name, such as "<mode> · HK-1". When no member matched, it is the mode text alone.
        val detail = listOfNotNull(policyMode(p.mode), selectedName).joinToString(" · ")
        // A group with id 7 is selected when selected equals "policy:7".
        TargetRow(NbIcons.layers, p.name, detail, selected == "policy:${p.id}", onClick = { onSelect("policy:${p.id}") })
    }
}

/**
 * Only values starting with "node:" count here. Any other value leaves label null. Example:
 * "node:42" shows RuleUi's label for it and marks the row chosen, while "proxy" shows the
 * fallback hint and leaves it unmarked.
 */
@Composable
private fun nodeRow(selected: String, policies: List<PolicyView>, askNode: MutableState<Boolean>) {
    val label = if (selected.startsWith("node:")) RuleUi.targetLabel(selected, policies) else null
    // showChevron is true, so the row ends in an arrow rather than a dot, and chosen only changes
    // the title weight. A tap opens the node picker instead of picking anything.
    TargetRow(NbIcons.chain, T("指定节点…"), label ?: T("从节点列表里选一个"), label != null, true) { askNode.value = true }
}

/**
 * 一行目标：左侧图标底板，中间标题与说明；showChevron 时右侧显示箭头，否则显示选中圆点。
 */
@Composable
private fun TargetRow(
    icon: ImageVector,
    title: String,
    detail: String?,
    selected: Boolean,
    showChevron: Boolean = false,
    onClick: () -> Unit,
) {
    val c = Nb.c
    // Full width, at least 58 tall, and clickable with onClick. The padding comes after
    // clickable, so it lies inside the click area and the whole padded row responds to taps.
    // Children are spaced 12 apart, which is part of the 56 inset used by RowSep.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 58.dp).clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 图标底板
        Box(Modifier.size(30.dp).clip(RoundedCornerShape(10.dp)).background(c.accentSoft), contentAlignment = Alignment.Center) {
            Icon(icon, null, Modifier.size(17.dp), tint = c.accentInk)
        }
        Column(Modifier.weight(1f)) {
            // Selected rows draw the title with the emphasis weight; all others use the regular
            // weight.
            Text(title, color = c.text, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal, overflow = TextOverflow.Ellipsis, maxLines = 1, style = NbType.body)
            // A null or empty detail draws nothing.
            if (!detail.isNullOrEmpty()) {
                Text(detail, color = c.muted, overflow = TextOverflow.Ellipsis, maxLines = 1, style = NbType.small)
            }
        }
        // The trailing mark is either the chevron, or a ring showing the selected state.
        if (showChevron) {
            Icon(NbIcons.chevron, null, Modifier.size(16.dp), tint = c.muted)
        } else {
            // On the 20 circle, a selected border of 6 leaves an 8-wide hollow center in accent
            // color. An unselected border of 2 uses the line color.
            Box(Modifier.size(20.dp).clip(CircleShape).border(if (selected) 6.dp else 2.dp, if (selected) c.accent else c.line, CircleShape))
        }
    }
}
