/*
 * Compose pieces for the rules and groups screen: a hint for route modes other than rules, a
 * multi-select bar and list of proxy groups, switches for how rules are shown, and the delete
 * confirmation buttons. Clicks either write through Repo suspend calls launched on the caller's
 * CoroutineScope or through Prefs, or flip MutableState holders the caller owns, such as the
 * delete-sheet flag and the rule draft. Selection is shared along one path: the list starts it on
 * long-click, the bar acts on its picked ids, and the delete step stops it once
 * Repo.deletePolicies returns or throws.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Rule
import dev.ralmevo.nextbox.data.Settings
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.NavRow
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.RowDivider
import dev.ralmevo.nextbox.ui.Selection
import dev.ralmevo.nextbox.ui.SelectionBar
import dev.ralmevo.nextbox.ui.SwitchRow
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.flagged
import dev.ralmevo.nextbox.ui.policyMode
import dev.ralmevo.nextbox.ui.theme.NbColors
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ColumnScope.routeModeHint(settings: Settings, colors: NbColors, scope: CoroutineScope) {
    // Only the exact value "global" picks the proxy-everything hint; any other routeMode gets the
    // direct-connection text.
    val text = if (settings.routeMode == "global") {
        T("全局代理：除局域网和广告拦截外，全部流量经当前节点；以下步骤暂不生效。")
    } else {
        T("全部直连：不经过代理；以下步骤暂不生效。")
    }
    Text(text, color = colors.text, style = NbType.small.copy(fontSize = 13.sp, lineHeight = 19.sp))
    // Tapping launches a coroutine on the given scope that sets the route mode to "rule"; this
    // hint only changes when the caller passes Settings with the new mode.
    Text(
        T("切换到规则分流"),
        Modifier.padding(top = 10.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(colors.card)
            .clickable { scope.launch { routeModeStep() } }
            .padding(horizontal = 12.dp, vertical = 7.dp),
        color = colors.accentInk,
        fontSize = 13.5.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

private suspend fun routeModeStep() {
    Repo.setRouteMode("rule")
}

@Composable
fun SelectionBarSection(selection: Selection, ids: List<Long>, policies: State<List<PolicyView>>, colors: NbColors, deleteSheet: MutableState<Boolean>) {
    // all is true when the selection covers every id in ids; toggle-all and cancel go straight to
    // Selection, and the action icons get the same selection and sheet flag.
    SelectionBar(
        count = selection.count,
        all = selection.all(ids),
        onToggleAll = { selection.toggleAll(ids) },
        onCancel = selection::stop,
        modifier = Modifier.padding(bottom = 8.dp),
        actions = { SelectionActions(selection, policies, colors, deleteSheet) },
    )
}

@Composable
fun SelectionActions(selection: Selection, policies: State<List<PolicyView>>, colors: NbColors, deleteSheet: MutableState<Boolean>) {
    // A null picked set is treated as empty, and this set is the one the click lambdas below use.
    val picked = selection.picked ?: emptySet()
    BarIcon(
        NbIcons.bolt, T("测速"),
        onClick = { testLatencySelected(policies, picked) },
    )
    BarIcon(
        NbIcons.trash, T("删除"),
        onClick = { confirmSelectedRemoval(picked, deleteSheet) }, tint = colors.bad,
    )
}

/**
 * Groups are matched by id against the picked set; if two picked groups both hold node 7, it is
 * tested once, and an empty set sends an empty list.
 */
private fun testLatencySelected(policies: State<List<PolicyView>>, set: Set<Long>) {
    // Node ids of the picked groups, each id once.
    Repo.testLatency(policyViews(policies).filter { it.id in set }.flatMap { it.nodes }.map { it.id }.toSet().toList())
}

private fun confirmSelectedRemoval(set: Set<Long>, deleteSheet: MutableState<Boolean>) {
    // The confirm sheet only opens when at least one group is picked.
    if (set.isNotEmpty()) deleteSheet.setSheetOpen(true)
}

@Composable
fun SelectionListSection(selection: Selection, onOpen: (Long) -> Unit, policies: State<List<PolicyView>>, colors: NbColors) {
    policyViews(policies).forEach { v ->
        val sub = when {
            v.nodes.isEmpty() -> T("没有节点")
            // Names the node whose id equals selected; if none matches, such as when selected
            // refers to a node no longer in the group, the subtitle falls back to the first node.
            v.mode == "select" -> v.nodes.firstOrNull { it.id == v.selected }?.let {
                T("手动选择 · 用 %s", flagged(it.name, it.region))
            } ?: T("手动选择 · 用 %s", flagged(v.nodes.first().name, v.nodes.first().region))
            else -> T("%s · %d 个节点", policyMode(v.mode), v.nodes.size)
        }
        // Long-click starts selection only when not already selecting and there are at least two
        // groups, so with one group it does nothing. While selecting, a click toggles the group
        // instead of opening it.
        NavRow(
            title = v.name, sub = sub,
            selecting = selection.active, selected = selection.has(v.id),
            onLongClick = { if (!selection.active && policyViews(policies).size > 1) selection.start(v.id) },
            onClick = { if (selection.active) selection.toggle(v.id) else onOpen(v.id) },
        )
        RowDivider()
    }
    // The add row is left out while selecting, so taps in that mode only toggle groups.
    if (!selection.active) {
        // Id 0 opens the editor for a new group.
        Row(
            Modifier.fillMaxWidth()
                .heightIn(min = 52.dp)
                .clickable { onOpen(0L) }
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(NbIcons.plus, null, Modifier.size(18.dp), tint = colors.accentInk)
            Text(
                T("新建分组代理"),
                Modifier.padding(start = 8.dp),
                color = colors.accentInk,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@Composable
fun RouteStepSection(settings: Settings, scope: CoroutineScope, textMode: State<Boolean>) {
    // The hide-off switch is only shown outside text mode.
    val textOn = textModeOn(textMode)
    if (!textOn) {
        SwitchRow(
            T("隐藏未开启的步骤"),
            T("关闭的步骤不显示"),
            settings.routeHideOff, { hide -> scope.launch { routeHideStep(hide) } },
        )
    }
    // The text-mode switch is always shown and writes to Prefs directly, so no coroutine is
    // launched for it.
    SwitchRow(
        T("文本模式"),
        T("每行一条规则，适合一次改很多条"),
        textOn, { setRuleTextModeAction(it) },
    )
}

private suspend fun routeHideStep(hide: Boolean) {
    Repo.setRouteHideOff(hide)
}

private fun setRuleTextModeAction(on: Boolean) = Prefs.setRuleTextMode(on)

/**
 * Index 1 stores detailed cards; every other index, for example 0, stores false.
 */
private fun setRuleCardsDetailed(i: Int) = Prefs.setRuleCardsDetailed(i == 1)

/**
 * Works on the draft when one exists, otherwise on the saved rules. With rules [a, b, c] where b
 * is hidden, vis is [0, 2], so from and to are passed along with the indices of a and c only. The
 * result becomes the new draft.
 */
private fun moveRules(settings: Settings, draft: MutableState<List<Rule>?>, from: Int, to: Int) {
    // Indices of the rules the list shows; the move works in these.
    val vis = (draftRules(draft) ?: settings.rules).indices
        .filter { !Route.hidden(settings, (draftRules(draft) ?: settings.rules)[it]) }
    setDraftRules(draft, Route.move(draftRules(draft) ?: settings.rules, vis, from, to))
}

private fun setRuleEnabled(scope: CoroutineScope, toaster: Toaster, list: List<Rule>, i: Int, rule: Rule, newValue: Boolean) {
    // Saves a copy of the whole list with the rule at index i replaced; saveRuleList gets the
    // toaster.
    scope.saveRuleList(toaster, list.toMutableList().also { it[i] = rule.copy(enabled = !newValue) })
}

private fun openRuleOrPicker(rule: Rule, onOpen: (Int) -> Unit, i: Int, pickedIndex: MutableState<Int>) {
    // Rules with isSet open the editor by index; other rules record their index in pickedIndex
    // instead.
    if (rule.isSet) onOpen(i) else pickedIndex.setSelectedIndex(i)
}

private fun deleteSelectedRules(scope: CoroutineScope, deleteSheet: MutableState<Boolean>, set: Set<Long>, selection: Selection, toaster: Toaster) {
    // The sheet is closed before the coroutine starts, so it shuts even if the delete later fails.
    deleteSheet.setSheetOpen(false)
    scope.launch { deleteRulesStep(set, selection, toaster) }
}

private suspend fun deleteRulesStep(set: Set<Long>, selection: Selection, toaster: Toaster) {
    // A thrown error is shown as a toast, with an empty message when it has none. stop runs after
    // runCatching, so selection ends on success and on failure.
    runCatching { Repo.deletePolicies(set) }
        .onFailure { toaster.show(it.message.orEmpty()) }
    selection.stop()
}

@Composable
fun DeleteRulesButton(scope: CoroutineScope, set: Set<Long>, toaster: Toaster, selection: Selection, deleteSheet: MutableState<Boolean>) {
    // Passes the caller's set straight to the delete step, which closes the sheet and then deletes
    // in a coroutine.
    NbButton(T("删除"), onClick = { deleteSelectedRules(scope, deleteSheet, set, selection, toaster) }, kind = BtnKind.Danger)
}

@Composable
fun CancelRulesButton(deleteSheet: MutableState<Boolean>) {
    // Only closes the sheet; the selection and picked groups stay as they are.
    NbButton(T("取消"), onClick = { deleteSheet.setSheetOpen(false) }, kind = BtnKind.Secondary)
}
