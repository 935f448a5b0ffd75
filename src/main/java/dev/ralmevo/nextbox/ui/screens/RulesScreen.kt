/*
 * Builds the rules screen by collecting repository state, policies and several preference flows,
 * then passing them to RulesScreenContent together with the state holders of its dialogs. Each
 * holder decides which dialog, sheet or picker is drawn over the GlassScreen, and clearing it
 * removes it again. A drag reorder keeps its list in local until the drag key becomes null; the
 * list is then saved through Repo.saveRules and the screen goes back to showing settings.rules.
 * Policies are loaded once when the screen enters composition.
 *
 * The rest of the file holds the pieces the screen is built from: its header, its scrollable body,
 * the step cards of the rule rail, the scene and ad-block sheets, the text form, the rule edit
 * sheet and the small helpers that save each change.
 */
@file:JvmName("RulesScreenKt")

package dev.ralmevo.nextbox.ui.screens

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Rule
import dev.ralmevo.nextbox.data.Scene
import dev.ralmevo.nextbox.data.Settings
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.Chip
import dev.ralmevo.nextbox.ui.ChoiceCard
import dev.ralmevo.nextbox.ui.DragState
import dev.ralmevo.nextbox.ui.GlassScreen
import dev.ralmevo.nextbox.ui.LeaveWhenEmpty
import dev.ralmevo.nextbox.ui.LocalBottomInset
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.Motion
import dev.ralmevo.nextbox.ui.NavRow
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.NbSwitch
import dev.ralmevo.nextbox.ui.NbTextButton
import dev.ralmevo.nextbox.ui.RowDivider
import dev.ralmevo.nextbox.ui.Segmented
import dev.ralmevo.nextbox.ui.Selection
import dev.ralmevo.nextbox.ui.SelectionBar
import dev.ralmevo.nextbox.ui.SwitchRow
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.dragAbove
import dev.ralmevo.nextbox.ui.dragRow
import dev.ralmevo.nextbox.ui.flagged
import dev.ralmevo.nextbox.ui.longPressReorder
import dev.ralmevo.nextbox.ui.policyMode
import dev.ralmevo.nextbox.ui.rememberDragState
import dev.ralmevo.nextbox.ui.rememberSelection
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbColors
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * A dot 9dp wide whose top is 14dp down, centred in an 18dp rail, puts the dot centre at x = 9dp,
 * y = 4.5 + 14 = 18.5dp.
 *
 * Shared by StartDot and every StepCard dot, so changing it resizes both kinds of dot together in
 * the rail. Used with DotTop to set the scope row's minimum height, which is 14 * 2 + 9 = 37dp, so
 * the row is never shorter than the rail dot and its top offset.
 */
private val DotSize = 9.dp
private val DotTop = 14.dp
private val RailWidth = 18.dp

/** Routing-mode options: config key to label. */
private val modeOptions = listOf("global" to "全局代理", "rule" to "规则分流", "direct" to "全部直连")

@Composable
fun RulesScreen(
    onDone: () -> Unit,
    onOpenRoutes: () -> Unit,
    onOpenNodes: () -> Unit,
    openRuleSet: (Int?) -> Unit,
    onPolicyClick: (Long?) -> Unit,
) {
    val sel = rememberSelection<Long>()
    val confirmBulk = remember { mutableStateOf(false) }
    val C = Nb.c
    val ctx = LocalContext.current
    val toast = LocalToast.current
    val coroutineScope = rememberCoroutineScope()

    val state by Repo.state.collectAsState()
    val policyState = Repo.policies.collectAsState()
    val policies by policyState
    LeaveWhenEmpty(sel, policies.size)
    val textMode = Prefs.ruleTextMode.collectAsState()
    val detailedCards = Prefs.ruleCardsDetailed.collectAsState()
    val scope = Prefs.routeScope.collectAsState()
    val perAppMode = Prefs.perAppMode.collectAsState()
    val perAppList = Prefs.perAppList.collectAsState()
    val settings = state.settings
    val currentNode = state.selectedId

    // Label for the node picked on the home page; falls back to a generic text when empty.
    val currentNodeName = remember(currentNode) { Repo.selectedNodeLabel() }.ifEmpty { T("首页选中的节点") }

    // Package name -> app label of the installed apps.
    val labels by produceState(initialValue = emptyMap<String, String>()) {
        // Loads once; until it finishes, labels is empty, so appLabel shows raw package names.
        value = InstalledApps.load(ctx).associate { it.pkg to it.label }
    }
    // A package missing from labels is shown by its package name unchanged.
    val appLabel: (String) -> String = { labels[it] ?: it }

    // The Unit key runs loadPolicies once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        Repo.loadPolicies()
    }

    val drag = rememberDragState()
    // Reordered list shown instead of settings.rules until it has been saved.
    val local = remember { mutableStateOf<List<Rule>?>(null) }
    // Rows come from local while a reorder is pending, otherwise from the stored settings.
    val rules = local.value ?: settings.rules

    // Saves the reordered list once the drag has ended; the local list is dropped either way.
    LaunchedEffect(drag.key) {
        // Reads local into a val so the save uses one fixed list after the null check.
        val pending = local.value
        // The effect restarts whenever drag.key changes, so it only saves when a drag has just
        // ended (key null) and a reordered list exists.
        if (drag.key != null || pending == null) return@LaunchedEffect
        Repo.saveRules(pending, settings.scenes).onFailure { toast.error(it.message ?: T("保存失败")) }
        // Once local is null, rules falls back to settings.rules, so after a failed save the
        // stored order is shown again next to the error toast.
        local.value = null
    }

    val showAdd = remember { mutableStateOf(false) }
    // null means no rule is open for editing; RulesScreenContent sets a row index.
    val editIndex = remember { mutableStateOf<Int?>(null) }
    val targetSheet = remember { mutableStateOf<String?>(null) }
    val finalPicker = remember { mutableStateOf(false) }
    val extraSheet = remember { mutableStateOf(false) }
    val confirmAction = remember { mutableStateOf(false) }

    // The "proxy" target stands for the node picked on the home page.
    val targetLabel: (String) -> String = {
        if (it == "proxy") currentNodeName else RuleUi.targetLabel(it, policies)
    }

    // RulesScreenContent owns no state of its own here: it flips the holders declared above.
    GlassScreen({ RulesHeader(coroutineScope, onDone, C, onOpenRoutes, settings) }) { padding ->
        RulesScreenContent(
            settings, C, onOpenNodes, rules, targetLabel, sel, coroutineScope, textMode, policyState,
            detailedCards, scope, perAppMode, perAppList, drag, local, appLabel, toast,
            openRuleSet, extraSheet, targetSheet, editIndex,
            finalPicker, showAdd, confirmBulk, onPolicyClick,
            confirmAction, padding,
        )
    }

    if (confirmBulk.value) {
        // A null selection is treated as empty, so the dialog still opens with nothing picked.
        val picked = sel.picked ?: emptySet()
        NbAlertDialog(
            { confirmBulk.value = false },
            { DeleteRulesButton(coroutineScope, picked, toast, sel, confirmBulk) },
            { CancelRulesButton(confirmBulk) },
            { Text(T("删除分组代理")) },
            { confirmDeleteGroups(picked) },
        )
    }

    if (showAdd.value) {
        AddRuleSheet(RuleDraft(), { showAdd.value = false })
    }

    // The bounds check skips the edit sheet if the index is stale, for example index 5 after the
    // rules list has shrunk to 3.
    val editing = editIndex.value
    if (editing != null && editing < settings.rules.size) {
        RuleEditSheet(editing, { editIndex.value = null })
    }

    // Copying the state's value into a val allows the smart cast to non-null String.
    val target = targetSheet.value
    if (target != null) {
        NbSheet({ targetSheet.value = null }) {
            enabledSceneSection(target, C, settings, coroutineScope)
        }
    }

    if (extraSheet.value) {
        NbSheet({ extraSheet.value = false }) {
            blockAdsSection(C, settings, coroutineScope, toast)
        }
    }

    // The picked value is saved through setFinalTarget; the picker is closed only through its
    // dismiss callback.
    if (finalPicker.value) {
        TargetPickerPage(
            T("其余流量"),
            T("上面的步骤都没有命中的流量。只让部分网站走节点时，可以选「直连」。"),
            Route.finalTarget(settings, policies),
            policies,
            false,
            { finalPicker.value = false },
        ) { picked -> coroutineScope.launch { setFinalTarget(picked, toast) } }
    }

    if (confirmAction.value) {
        NbAlertDialog(
            { confirmAction.value = false },
            { resetDefaultsButton(coroutineScope, toast, confirmAction) },
            { cancelButton(confirmAction) },
            { Text(T("恢复默认分流规则")) },
            { Text(T("会删除你添加的所有规则和规则集，步骤顺序恢复成刚安装时的样子，并开启「绕过中国大陆」。路由模式、屏蔽广告和分组代理不变。")) },
        )
    }
}

/*
 * Lays out the top of the rules screen: a top bar with a back icon and a pill-shaped test button,
 * then a three-way route mode selector. The selected segment comes from looking settings.routeMode
 * up in modeOptions. A tap maps the index back to its mode key and hands it to Repo.setRouteMode
 * in a coroutine on the caller's scope.
 */

// Header of the rules screen: top bar with back and test buttons, then the route mode selector.
@Composable
private fun RulesHeader(
    scope: CoroutineScope,
    back: () -> Unit,
    colors: NbColors,
    openTest: () -> Unit,
    settings: Settings,
) {
    TopBar(
        title = T("分流规则"),
        leading = { invokeBarIcon(back) },
        actions = { invokeTestButton(colors, openTest) },
    )
    // indexOfFirst gives -1 when routeMode matches no key, such as an unknown string, and
    // coerceAtLeast(0) then shows the first option as selected; "rule" gives index 1.
    Segmented(
        options = modeOptions.map { T(it.second) },
        selectedIndex = modeOptions.indexOfFirst { it.first == settings.routeMode }.coerceAtLeast(0),
        onSelect = { selectRouteMode(scope, it) },
        modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 10.dp),
        38.dp,
    )
}

@Composable
private fun invokeBarIcon(onClick: () -> Unit) {
    BarIcon(NbIcons.back, T("返回"), onClick)
}

@Composable
private fun invokeTestButton(colors: NbColors, onClick: () -> Unit) {
    // clip comes before background and clickable so the fill and the tap area both follow the
    // 19.dp corners, which fully round the 38.dp height; the last padding lies inside the tap
    // area, widening it.
    Row(
        Modifier.padding(end = 8.dp).height(38.dp).clip(RoundedCornerShape(19.dp)).background(colors.accentSoft).clickable(onClick = onClick).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(NbIcons.search, null, Modifier.size(17.dp), tint = colors.accentInk)
        Text(T("试一试"), color = colors.accentInk, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
    }
}

private fun selectRouteMode(scope: CoroutineScope, index: Int) {
    // Launching runs setRouteMode as a coroutine rather than inside the click callback; index must
    // lie in 0..2 or the list lookup throws.
    scope.launch { selectRouteMode(index) }
}

/*
 * Applies the route mode held in the modeOptions pair at index.
 */
private suspend fun selectRouteMode(index: Int) {
    val mode = modeOptions[index].first
    Repo.setRouteMode(mode)
}

/**
 * Reading value during composition makes the caller recompose when the list changes.
 */
private fun rulesFrom(st: State<List<PolicyView>>): List<PolicyView> = st.value

/*
 * Draws the scrollable body of the rules screen. It takes the settings and rule list it is given
 * and, unless the text form is chosen, turns them into numbered steps: a fixed local-network step
 * first, then each rule that Route does not hide, then a final catch-all step. Rules are keyed so
 * they can be reordered by long-press drag, and each move goes to moveRules along with the shared
 * ruleOrder state. This composable opens no dialogs. It only sets the MutableState flags and calls
 * the callbacks its caller owns, and the caller reacts to them. Below the steps come the group
 * proxy list with its selection bar, the view-mode card and the reset button.
 */

/**
 * Scrollable body of the rules screen: the route steps (or their text form),
 * the group proxies and the reset button.
 */
@Composable
private fun RulesScreenContent(
    settings: Settings,
    colors: NbColors,
    onScopeClick: () -> Unit,
    rules: List<Rule>,
    targetLabel: (String) -> String,
    selection: Selection<Long>,
    scope: CoroutineScope,
    asText: State<Boolean>,
    policies: State<List<PolicyView>>,
    detailed: State<Boolean>,
    appScope: State<String>,
    appMode: State<String>,
    selectedApps: State<Set<String>>,
    dragState: DragState,
    ruleOrder: MutableState<List<Rule>?>,
    appLabel: (String) -> String,
    toaster: Toaster,
    openRuleSet: (Int?) -> Unit,
    showAdSource: MutableState<Boolean>,
    editingScene: MutableState<String?>,
    editingRule: MutableState<Int?>,
    showFinalTarget: MutableState<Boolean>,
    showAddRule: MutableState<Boolean>,
    showPolicyActions: MutableState<Boolean>,
    onPolicyClick: (Long?) -> Unit,
    showReset: MutableState<Boolean>,
    innerPadding: PaddingValues,
) {
    // Top padding adds the scaffold's inset to 6dp. Bottom padding adds LocalBottomInset to 24dp,
    // so the reset button can still be scrolled clear of whatever overlays the bottom edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(
                start = 16.dp,
                top = innerPadding.calculateTopPadding() + 6.dp,
                end = 16.dp,
                bottom = LocalBottomInset.current + 24.dp,
            ),
    ) {
        // The route mode hint card appears for any route mode other than "rule".
        if (settings.routeMode != "rule") {
            NbCard(
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                padding = PaddingValues(14.dp, 12.dp, 14.dp, 12.dp),
                color = colors.accentSoft.copy(alpha = 0.6f),
            ) {
                routeModeHint(settings, colors, scope)
            }
        }
        // asText decides between the interactive step list and the RulesText rendering. The group
        // proxy section below is shown in both cases.
        if (!asText.value) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 4.dp, bottom = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // LAN step and final step are always shown besides the visible rules
                val steps = rules.count { !Route.hidden(settings, it) } + 2
                // The count is placed into the %d slot of the format string by T. For example, 5
                // rules with 1 hidden gives 4 + 2 = 6 steps.
                Text(
                    T("\u8def\u7531\u8def\u5f84 \u00b7 \u5171 %d \u6b65", steps),
                    Modifier.weight(1f),
                    color = colors.muted,
                    fontWeight = FontWeight.Medium,
                    style = NbType.small.copy(fontSize = 13.sp),
                )
                // The two segments map to detailed off (index 0) and on (index 1). Selecting one
                // passes the index to setRuleCardsDetailed instead of writing the detailed state
                // here.
                Segmented(
                    listOf(T("\u7b80\u7ea6"), T("\u8be6\u7ec6")),
                    if (detailed.value) 1 else 0,
                    { index -> setRuleCardsDetailed(index) },
                    Modifier.width(132.dp),
                    30.dp,
                )
            }
            // The label is chosen in this order. Any scope other than "apps" gives the all-apps
            // label. "apps" with mode "exclude" shows the excluded count. Any other mode shows the
            // selected count. For example, scope "apps", mode "include" and 3 selected apps give
            // the selected-count label with 3.
            val scopeLabel = if (appScope.value != "apps") {
                T("\u624b\u673a\u4e0a\u6240\u6709\u5e94\u7528")
            } else if (appMode.value == "exclude") {
                T("\u9664\u4e86\u6392\u9664\u7684 %d \u4e2a\u5e94\u7528", selectedApps.value.size)
            } else {
                T("\u9009\u4e2d\u7684 %d \u4e2a\u5e94\u7528", selectedApps.value.size)
            }
            // clip comes before clickable so the press indication stays inside the 16dp rounded
            // shape. Tapping anywhere on the row calls onScopeClick.
            Row(
                modifier = Modifier
                    .railLine(true)
                    .clip(RoundedCornerShape(16.dp))
                    .clickable(onClick = onScopeClick),
            ) {
                Rail { StartDot() }
                // The minimum height matches the dot's size plus its top offset on both sides,
                // which keeps the label vertically centred on the dot.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .padding(bottom = 6.dp)
                        .heightIn(min = DotTop * 2 + DotSize)
                        .padding(start = 2.dp, end = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        scopeLabel,
                        Modifier.weight(1f),
                        color = colors.text,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = NbType.bodyBold,
                    )
                    Text(T("\u4ee3\u7406\u8303\u56f4"), color = colors.muted, style = NbType.small)
                    Icon(
                        NbIcons.chevron,
                        null,
                        Modifier.padding(start = 2.dp).size(14.dp),
                        tint = colors.muted,
                    )
                }
            }
            // The first step is always numbered 1, marked active and targets "direct". It has no
            // drag handle or toggle, so it cannot be moved or switched off.
            StepCard(
                1,
                true,
                false,
                T("\u5c40\u57df\u7f51\u548c\u672c\u673a\u5730\u5740"),
                null,
                T("192.168.x.x\u300110.x.x.x\u3001127.0.0.1 \u7b49"),
                T("\u76f4\u8fde"),
                "direct",
                true,
                expanded = detailed.value,
            )
            // These are indices into the full rules list, not positions. A rule's position in this
            // filtered list sets its step number. For example, with rules 0..3 and rule 1 hidden,
            // visible is [0, 2, 3] and those rules become steps 2, 3 and 4.
            val visible = rules.indices.filter { !Route.hidden(settings, rules[it]) }
            // Keys are built from the full list so that ruleKeys[index] lines up with
            // rules[index]. Only the visible keys are passed to the reorder modifier, so a drag
            // can only land among rows that are on screen.
            val ruleKeys = Route.keys(rules)
            val visibleKeys = visible.map { ruleKeys[it] }
            visible.forEachIndexed { position, index ->
                key(ruleKeys[index]) {
                    val rule = rules[index]
                    val ruleKey = ruleKeys[index]
                    val active = Route.active(settings, rule)
                    val target = Route.target(settings, rule)
                    // The from and to values reported by the drag are passed straight to
                    // moveRules, which is given ruleOrder to record the new order.
                    val handle = Modifier.longPressReorder(
                        dragState,
                        ruleKey,
                        visibleKeys,
                        6.dp,
                        onMove = { from, to -> moveRules(settings, ruleOrder, from, to) },
                    )
                    // dragRow and dragAbove use the same key as the handle, so the whole row and
                    // the box around it follow the drag state of this rule.
                    val row = Modifier.dragRow(dragState, ruleKey)
                    Box(Modifier.dragAbove(dragState, ruleKey)) {
                        // For the ads step the subtitle shows, in order: the off label when
                        // blocking is off, then the source's name looked up by id in
                        // Repo.adSources (or the raw id if no source matches), then a default
                        // label when no source is set. The toggle writes blockAds and a tap opens
                        // the ad source picker.
                        if (rule.kind == "ads") {
                            val subtitle = if (!settings.blockAds) {
                                T("\u5df2\u5173\u95ed")
                            } else if (settings.adBlockSource.isNotEmpty()) {
                                T(
                                    Repo.adSources.firstOrNull { it.id == settings.adBlockSource }?.name
                                        ?: settings.adBlockSource
                                )
                            } else {
                                T("\u5e38\u89c1\u7684\u5e7f\u544a\u548c\u8ddf\u8e2a\u57df\u540d")
                            }
                            StepCard(
                                position + 2,
                                active,
                                false,
                                T("\u5c4f\u853d\u5e7f\u544a"),
                                T("\u5185\u7f6e"),
                                subtitle,
                                T("\u5c4f\u853d"),
                                "block",
                                modifier = handle,
                                live = settings.blockAds,
                                onToggle = { on -> scope.launch { setBlockAds(on) } },
                                onPick = { showAdSource.value = true },
                                expanded = detailed.value,
                                extraModifier = row,
                            )
                        } else if (rule.kind == "scene") {
                            // A scene rule stores its scene id as its first value. A rule with no
                            // values gets an empty id.
                            val sceneId = rule.values.firstOrNull() ?: ""
                            // "Off" is checked before route mode, so a disabled scene always reads
                            // as off. Only an enabled scene in "rule" mode shows its description
                            // together with the DNS resolve label.
                            val subtitle = if (!Route.sceneOn(settings, sceneId)) {
                                T("\u5df2\u5173\u95ed")
                            } else if (settings.routeMode != "rule") {
                                T("\u89c4\u5219\u5206\u6d41\u65f6\u751f\u6548")
                            } else {
                                Route.sceneDesc(sceneId) + " \u00b7 " + ResolveDns.label(settings.bypassResolve)
                            }
                            StepCard(
                                position + 2,
                                active,
                                false,
                                Route.sceneTitle(sceneId),
                                T("\u5185\u7f6e"),
                                subtitle,
                                targetLabel(target),
                                target,
                                modifier = handle,
                                live = Route.sceneOn(settings, sceneId),
                                onToggle = { on -> scope.launch { setSceneEnabled(settings, sceneId, on) } },
                                onPick = { editingScene.value = sceneId },
                                expanded = detailed.value,
                                extraModifier = row,
                            )
                        } else {
                            // The process check comes first, so a process rule shows its platform
                            // note even when it is disabled or empty.
                            val subtitle = if (rule.kind == "process") {
                                T("\u7535\u8111\u7a0b\u5e8f\uff0c\u53ea\u5728 Windows \u7248\u751f\u6548")
                            } else if (rule.disabled) {
                                T("\u5df2\u505c\u7528")
                            } else if (!rule.filled) {
                                T("\u8fd8\u6ca1\u586b\u5185\u5bb9")
                            } else {
                                Route.summary(rule, appLabel)
                            }
                            // Process rules only apply on desktop, so they can't be toggled here
                            val onToggle: ((Boolean) -> Unit)? =
                                if (rule.kind == "process") {
                                    // A null handler is passed to StepCard as onToggle, so this
                                    // row has no working toggle.
                                    null
                                } else {
                                    { on -> setRuleEnabled(scope, toaster, rules, index, rule, on) }
                                }
                            // Rule sets get a badge and open the rule set editor with their index.
                            // Other rules set editingRule to the index, which opens the rule
                            // editor. live is the inverse of disabled.
                            StepCard(
                                position + 2,
                                active,
                                false,
                                Route.title(rule, appLabel),
                                if (rule.isSet) T("\u89c4\u5219\u96c6") else null,
                                subtitle,
                                targetLabel(target),
                                target,
                                modifier = handle,
                                live = !rule.disabled,
                                onToggle = onToggle,
                                onPick = { openRuleOrPicker(rule, openRuleSet, index, editingRule) },
                                expanded = detailed.value,
                                extraModifier = row,
                            )
                        }
                    }
                }
            }
            // The final target depends on both the settings and the current policy list, so it is
            // worked out again whenever either one changes.
            val finalTarget = Route.finalTarget(settings, policies.value)
            // Both handlers open the same final target dialog, and only in "rule" mode. In any
            // other mode both are null, so neither the card nor its target is clickable.
            val onFinalTargetClick: (() -> Unit)? =
                if (settings.routeMode == "rule") {
                    { showFinalTarget.value = true }
                } else {
                    null
                }
            val onFinalClick: (() -> Unit)? =
                if (settings.routeMode == "rule") {
                    { showFinalTarget.value = true }
                } else {
                    null
                }
            // The number continues after the last visible rule. For example, with 3 visible rules
            // the final step is 5, which matches the 3 + 2 total in the header.
            StepCard(
                visible.size + 2,
                true,
                true,
                T("\u5176\u4f59\u6d41\u91cf"),
                null,
                T("\u4e0a\u9762\u90fd\u6ca1\u6709\u547d\u4e2d\u7684"),
                targetLabel(finalTarget),
                finalTarget,
                true,
                onPick = onFinalClick,
                onExit = onFinalTargetClick,
                expanded = detailed.value,
            )
            // Adding a rule only raises a flag for the caller. Adding a rule set calls openRuleSet
            // with null instead of an index, which separates a new set from editing one.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                NbButton(
                    T("\u6dfb\u52a0\u89c4\u5219"),
                    { showAddRule.value = true },
                    Modifier.weight(1f),
                    icon = NbIcons.plus,
                )
                NbButton(
                    T("\u6dfb\u52a0\u89c4\u5219\u96c6"),
                    { openRuleSet(null) },
                    Modifier.weight(1f),
                    BtnKind.Secondary,
                    icon = NbIcons.archive,
                )
            }
            // The footer text is only shown under the step list, not in the text form.
            Text(
                T("\u6309\u987a\u5e8f\u9010\u6b65\u5339\u914d\uff0c\u547d\u4e2d\u5373\u6309\u8be5\u6b65\u51fa\u7ad9\u3002\u957f\u6309\u5361\u7247\u62d6\u52a8\u8c03\u6574\u987a\u5e8f\u3002"),
                Modifier.padding(start = 4.dp, top = 10.dp),
                color = colors.muted,
                style = NbType.small,
            )
        } else {
            // The text form is built from the same settings and policy list as the step view, so
            // the two views show the same rules.
            RulesText(settings, policies.value)
        }
        // The group proxy heading is outside the asText branch, so it appears in both views.
        Text(
            T("\u5206\u7ec4\u4ee3\u7406"),
            Modifier.padding(start = 4.dp, top = 22.dp),
            color = colors.text,
            style = NbType.bodyBold.copy(fontSize = 15.sp),
        )
        Text(
            T("\u4e00\u7ec4\u8282\u70b9\uff08\u4f8b\u5982\u5168\u90e8\u65e5\u672c\u8282\u70b9\uff09\uff0c\u81ea\u52a8\u9009\u7528\u6700\u5feb\u7684\u6216\u624b\u52a8\u6307\u5b9a\u3002\u53ef\u4f5c\u4e3a\u89c4\u5219\u7684\u51fa\u53e3\uff0c\u4e5f\u53ef\u5728\u8282\u70b9\u9875\u76f4\u63a5\u7528\u5b83\u8fde\u63a5\u3002"),
            Modifier.padding(start = 4.dp, top = 2.dp, bottom = 8.dp),
            color = colors.muted,
            style = NbType.small,
        )
        // The id list is rebuilt from the current policies on each recomposition and passed to the
        // selection bar alongside the policies state.
        val policyIds = policies.value.map { it.id }
        // The selection bar is shown only while a selection is active and animates in and out as
        // that changes.
        AnimatedVisibility(selection.active) {
            SelectionBarSection(selection, policyIds, policies, colors, showPolicyActions)
        }
        // Zero padding lets the policy rows reach the edges of the card.
        NbCard(padding = PaddingValues(0.dp)) {
            SelectionListSection(selection, onPolicyClick, policies, colors)
        }
        Spacer(Modifier.height(12.dp))
        NbCard(padding = PaddingValues(0.dp)) {
            // The view card receives the same asText state that chooses between the step list and
            // the text form above.
            RouteStepSection(settings, scope, asText)
        }
        // Pressing reset only sets showReset. The actual reset is left to whatever watches that
        // flag.
        NbTextButton(
            T("\u6062\u590d\u9ed8\u8ba4"),
            { showReset.value = true },
            Modifier.align(Alignment.CenterHorizontally),
            colors.muted,
        )
    }
}

/*
 * Compose pieces for the rules and groups screen: a hint for route modes other than rules, a
 * multi-select bar and list of proxy groups, switches for how rules are shown, and the delete
 * confirmation buttons. Clicks either write through Repo suspend calls launched on the caller's
 * CoroutineScope or through Prefs, or flip MutableState holders the caller owns, such as the
 * delete-sheet flag and the rule draft. Selection is shared along one path: the list starts it on
 * long-click, the bar acts on its picked ids, and deletePolicies ends it once no group is left.
 */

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

/*
 * Sets the route mode to the fixed value "rule", with no input or result handling.
 */
private suspend fun routeModeStep() {
    Repo.setRouteMode("rule")
}

@Composable
fun SelectionBarSection(selection: Selection<Long>, ids: List<Long>, policies: State<List<PolicyView>>, colors: NbColors, deleteSheet: MutableState<Boolean>) {
    // all is true when the selection covers every id in ids; toggle-all and cancel go straight to
    // Selection, and the action icons get the same selection and sheet flag.
    SelectionBar(
        count = selection.count,
        allSelected = selection.all(ids),
        onSelectAll = { selection.toggleAll(ids) },
        onExit = selection::stop,
        modifier = Modifier.padding(bottom = 8.dp),
        actions = { SelectionActions(selection, policies, colors, deleteSheet) },
    )
}

@Composable
fun SelectionActions(selection: Selection<Long>, policies: State<List<PolicyView>>, colors: NbColors, deleteSheet: MutableState<Boolean>) {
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
    Repo.testLatency(policies.value.filter { it.id in set }.flatMap { it.nodes }.map { it.id }.toSet().toList())
}

private fun confirmSelectedRemoval(set: Set<Long>, deleteSheet: MutableState<Boolean>) {
    // The confirm sheet only opens when at least one group is picked.
    if (set.isNotEmpty()) deleteSheet.value = true
}

@Composable
fun SelectionListSection(selection: Selection<Long>, onOpen: (Long?) -> Unit, policies: State<List<PolicyView>>, colors: NbColors) {
    policies.value.forEach { v ->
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
            onLongClick = { if (!selection.active && policies.value.size > 1) selection.start(v.id) },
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
    val textOn = textMode.value
    if (!textOn) {
        SwitchRow(
            T("隐藏未开启的步骤"),
            T("关闭的步骤不显示"),
            settings.routeHideOff, { hide -> scope.launch { setRouteHideOff(hide) } },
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
    val vis = (draft.value ?: settings.rules).indices
        .filter { !Route.hidden(settings, (draft.value ?: settings.rules)[it]) }
    draft.value = Route.move(draft.value ?: settings.rules, vis, from, to)
}

private fun setRuleEnabled(scope: CoroutineScope, toaster: Toaster, list: List<Rule>, i: Int, rule: Rule, newValue: Boolean) {
    // Saves a copy of the whole list with the rule at index i replaced; save gets the toaster.
    save(scope, toaster, list.toMutableList().also { it[i] = rule.copy(disabled = !newValue) })
}

private fun openRuleOrPicker(rule: Rule, onOpen: (Int?) -> Unit, i: Int, pickedIndex: MutableState<Int?>) {
    // Rules with isSet open the editor by index; other rules record their index in pickedIndex
    // instead.
    if (rule.isSet) onOpen(i) else pickedIndex.value = i
}

private fun deleteSelectedRules(scope: CoroutineScope, deleteSheet: MutableState<Boolean>, set: Set<Long>, selection: Selection<Long>, toaster: Toaster) {
    // The sheet is closed before the coroutine starts, so it shuts even if the delete later fails.
    deleteSheet.value = false
    scope.launch { deletePolicies(set, selection, toaster) }
}

@Composable
fun DeleteRulesButton(scope: CoroutineScope, set: Set<Long>, toaster: Toaster, selection: Selection<Long>, deleteSheet: MutableState<Boolean>) {
    // Passes the caller's set straight to the delete step, which closes the sheet and then deletes
    // in a coroutine.
    NbButton(T("删除"), onClick = { deleteSelectedRules(scope, deleteSheet, set, selection, toaster) }, kind = BtnKind.Danger)
}

@Composable
fun CancelRulesButton(deleteSheet: MutableState<Boolean>) {
    // Only closes the sheet; the selection and picked groups stay as they are.
    NbButton(T("取消"), onClick = { deleteSheet.value = false }, kind = BtnKind.Secondary)
}

/*
 * Builds pieces of a rules screen in Compose: a toggle section for one scene, an ad-blocking
 * section with a choice of rule source, a free-text rule editor that saves itself, and the reset
 * and cancel buttons of a confirmation. Each UI callback launches a coroutine on a caller-supplied
 * scope and calls a Repo function there. Failures reach the user through the Toaster as error
 * toasts. The reset and cancel buttons share one MutableState flag that both clear, so either
 * button ends the confirmation.
 */

@Composable
private fun confirmDeleteGroups(set: Set<Long>) {
    // T fills the %d placeholder with the size of the selected set, so an empty set still renders
    // and shows 0.
    Text(T("确定删除选中的 %d 个分组代理吗？用到它们的规则会改走当前节点。", set.size))
}

@Composable
private fun enabledSceneSection(scene: String, colors: NbColors, settings: Settings, scope: CoroutineScope) {
    val route = Route
    Text(route.sceneTitle(scene), color = colors.text, style = NbType.big)
    Text(route.sceneDesc(scene), modifier = Modifier.padding(top = 2.dp, bottom = 14.dp), color = colors.muted, style = NbType.small)
    val sceneOn = route.sceneOn(settings, scene)
    // The card shows whatever settings holds for this scene; the callback only launches
    // setSceneEnabled and changes no local state.
    EnabledCard(T("开启"), sceneOn, { on -> scope.launch { setSceneEnabled(settings, scene, on) } })
    Spacer(Modifier.height(14.dp))
    // ResolveDnsChoice receives only the current bypassResolve value.
    ResolveDnsChoice(settings.bypassResolve)
}

@Composable
private fun blockAdsSection(colors: NbColors, settings: Settings, scope: CoroutineScope, toaster: Toaster) {
    val type = NbType
    Text(T("屏蔽广告"), color = colors.text, style = type.big)
    Text(T("常见的广告和跟踪域名"), modifier = Modifier.padding(top = 2.dp, bottom = 14.dp), color = colors.muted, style = type.small)
    val blockAds = settings.blockAds
    EnabledCard(T("开启"), blockAds, { on -> scope.launch { setBlockAds(on) } })
    Text(T("规则来源"), modifier = Modifier.padding(top = 16.dp, bottom = 8.dp), color = colors.text, style = type.bodyBold.copy(fontSize = 14.sp))
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        for (source in Repo.adSources) {
            // A card is checked only when its id equals adBlockSource, so if no source matches,
            // every card is unchecked.
            val checked = settings.adBlockSource == source.id
            ChoiceCard(checked, T(source.name), T(source.note), { onAdSourceToggled(settings, source, scope, toaster) })
        }
    }
    Text(T("第三方列表连接后在后台下载，每天更新一次；下载好之前和下载失败时用内置列表。"), modifier = Modifier.padding(top = 8.dp), color = colors.muted, style = NbType.small)
}

private fun onAdSourceToggled(settings: Settings, source: Repo.AdSource, scope: CoroutineScope, toaster: Toaster): Unit {
    val checked = settings.adBlockSource == source.id
    // Selecting the already active source does nothing
    if (checked) return
    // Errors from setAdBlockSource are shown as a toast by the helper itself.
    scope.launch { setAdBlockSource(source, toaster) }
}

private fun save(scope: CoroutineScope, toast: Toaster, next: List<Rule>): Job = scope.launch {
    // saveRules reports failure through its Result instead of throwing, and the generic message is
    // used when the exception has no message.
    Repo.saveRules(next, Repo.state.value.settings.scenes).onFailure { toast.error(it.message ?: T("保存失败")) }
}

@Composable
private fun RulesText(settings: Settings, policies: List<PolicyView>) {
    val colors = Nb.c
    val scope = rememberCoroutineScope()
    // remember has no keys, so the editor text is seeded once from settings.rules and is not reset
    // by later changes to settings while it stays in composition.
    var text by remember { mutableStateOf(Route.toText(settings.rules, policies)) }
    var errors by remember { mutableStateOf(emptyList<String>()) }
    // 改完自动保存：停手 0.6 秒再解析、替换、存，省得到处摸「保存」
    LaunchedEffect(text) {
        // Each edit changes the key, which cancels the pending effect, so parsing runs only after
        // 600 ms without edits; for example, edits at 0, 300 and 500 ms lead to a single parse at
        // 1100 ms.
        delay(600)
        val result = Route.fromText(text, policies, settings.rules)
        errors = result.errors
        // A save needs zero parse errors and rules that differ from the stored ones. It runs on
        // the remembered scope, so a later edit that cancels this effect does not cancel a save
        // already started. A failed save is listed in place of the errors.
        if (result.errors.isEmpty() && result.rules != settings.rules) scope.launch {
            saveRulesText(result, settings).onFailure { errors = listOf(it.message ?: T("保存失败")) }
        }
    }
    val type = NbType
    NbField(
        text,
        { text = it },
        Modifier.fillMaxWidth(),
        style = type.small.copy(fontSize = 12.5.sp, fontFamily = FontFamily.Monospace, lineHeight = 18.sp),
        minLines = 12
    )
    // At most the first five errors are listed, and the usage hint appears only when there are
    // none.
    if (errors.isNotEmpty()) for (line in errors.take(5)) Text(line, modifier = Modifier.padding(top = 4.dp), color = colors.bad, style = NbType.small)
    else {
        Text(T("修改会自动保存。类型：geosite、suffix（域名）、domain（完整域名）、keyword、regex、geoip、cidr（IP 段）、package（安卓应用）；规则集里还可以用 url（规则集网址）。"), modifier = Modifier.padding(start = 4.dp, top = 6.dp), color = colors.muted, style = type.small)
    }
}

@Composable
private fun resetDefaultsButton(scope: CoroutineScope, toaster: Toaster, confirmReset: MutableState<Boolean>) {
    NbButton(T("恢复默认"), { resetDefaults(scope, confirmReset, toaster) }, kind = BtnKind.Danger)
}

private fun resetDefaults(scope: CoroutineScope, confirmReset: MutableState<Boolean>, toaster: Toaster) {
    // The flag is cleared before the coroutine starts, so the confirmation closes even when
    // saving the defaults fails.
    confirmReset.value = false
    val defaults = Route.defaults()
    scope.launch {
        // defaults is a pair, and its first and second values are passed to restoreDefaultRules
        // in that order.
        restoreDefaultRules(defaults.first, defaults.second, toaster)
    }
}

@Composable
private fun cancelButton(confirmReset: MutableState<Boolean>) {
    NbButton(T("取消"), { confirmReset.value = false }, kind = BtnKind.Secondary)
}

/*
 * Draws the steps of a rule rail: a solid start dot, then numbered step cards, each a dot in a
 * rail column beside a card. StepCard gets a fill and an accent colour from the target string. It
 * then picks every colour and alpha from two flags in a fixed order: armed first, then enabled,
 * then neither. Colour changes animate over 220 ms. Switching expanded cross-fades between a full
 * layout and a one-row layout while the card animates its size. The callbacks and the live, armed
 * and expanded flags all come from the caller, which owns that state.
 */

/** Solid dot with a phone glyph at the head of the rail. */
@Composable
private fun StartDot() {
    // Sized by the shared DotSize so it lines up with the numbered dots drawn by StepCard.
    Box(
        modifier = Modifier
            .size(DotSize)
            .clip(CircleShape)
            .background(Nb.c.text),
        contentAlignment = Alignment.Center,
    ) {
        Icon(NbIcons.phone, null, Modifier.size(14.dp), tint = Nb.c.bg)
    }
}

/**
 * One numbered step on the rail: a dot (its number, or a check when [armed]) beside a card
 * coloured by [target]. [expanded] switches between the full card and a one-row summary.
 */
@Composable
fun StepCard(
    index: Int,
    enabled: Boolean,
    isLast: Boolean,
    title: String,
    count: String?,
    summary: String,
    targetLabel: String,
    target: String,
    exitEnabled: Boolean = false,
    modifier: Modifier? = null,
    live: Boolean = false,
    onToggle: ((Boolean) -> Unit)? = null,
    onPick: (() -> Unit)? = null,
    onExit: (() -> Unit)? = null,
    armed: Boolean = false,
    expanded: Boolean = true,
    extraModifier: Modifier = Modifier,
) {
    val t = Nb.c
    // Destructures the pair returned for this target. Fill is used only when armed and inside the
    // exit pill, while accent drives the ring, the armed dot, the number colour and the armed
    // border.
    val (fill, accent) = RuleUi.targetColors(target, t)
    // One tween spec is shared by the three colour animations, so dot fill, ring and number change
    // in step over 220 ms.
    val spec = tween<Color>(220)
    // Armed outranks enabled, so an armed but disabled step still gets the accent fill. Only a
    // step that is neither armed nor enabled gets the line colour at 40 percent alpha.
    val dotFill by animateColorAsState(
        if (armed) accent else if (enabled) t.card else t.line.copy(alpha = 0.4f),
        spec,
        label = "dotFill",
    )
    // The ring stays accent for an armed step even when it is disabled. It falls back to the line
    // colour only when both flags are false.
    val dotRing by animateColorAsState(
        if (!enabled && !armed) t.line else accent,
        spec,
        label = "dotRing",
    )
    // Depends on enabled alone, because when armed the number is replaced by the check icon and
    // this colour is not shown.
    val dotText by animateColorAsState(
        if (enabled) accent else t.muted,
        spec,
        label = "dotText",
    )
    Row(Modifier.railLine(false, isLast)) {
        Rail {
            Box(
                modifier = Modifier
                    .size(DotSize)
                    .clip(CircleShape)
                    .background(dotFill)
                    .border(2.dp, dotRing, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // When armed, a white check replaces the number. Otherwise index is shown exactly
                // as passed, with no offset.
                if (armed) {
                    Icon(NbIcons.check, null, Modifier.size(13.dp), tint = Color.White)
                } else {
                    Text(
                        index.toString(),
                        color = dotText,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
        // extraModifier is applied before the nullable modifier, which becomes an empty Modifier
        // when null. Both follow weight and padding. A card that is neither enabled nor armed is
        // drawn at 70 percent alpha.
        NbCard(
            Modifier
                .weight(1f)
                .padding(bottom = 6.dp)
                .then(extraModifier)
                .then(modifier ?: Modifier)
                .alpha(if (!enabled && !armed) 0.7f else 1f)
                .animateContentSize(spring(stiffness = 400f)),
            onPick,
            PaddingValues(start = 14.dp, top = 10.dp, end = if (expanded) 8.dp else 10.dp, bottom = 10.dp),
            16.dp,
            if (armed) fill else if (enabled) t.card else t.card.copy(alpha = 0.5f),
            if (armed) accent else t.cardBorder,
        ) {
            // Keyed on expanded, so toggling it fades between the two layouts. SizeTransform with
            // clip false lets the content overflow during the size change rather than being cut
            // off.
            AnimatedContent(
                targetState = expanded,
                transitionSpec = {
                    Motion.fadeIn() togetherWith Motion.fadeOut() using SizeTransform(clip = false)
                },
                label = "detail",
            ) { open ->
                Column {
                    if (open) {
                        // The 36 dp minimum matches the collapsed row, so the header line keeps
                        // its height in both states.
                        Row(Modifier.heightIn(min = 36.dp), verticalAlignment = Alignment.CenterVertically) {
                            StepTitle(count, title, Modifier.weight(1f))
                            // The switch appears only when onToggle is given and only in the
                            // expanded layout. Its checked state comes from live.
                            if (onToggle != null) {
                                NbSwitch(live, onToggle, Modifier.padding(start = 6.dp), scale = 0.8f)
                            }
                        }
                        // In the expanded layout the summary gets up to two lines with end
                        // padding, and longer text ends in an ellipsis.
                        Text(
                            summary,
                            Modifier.padding(end = 6.dp),
                            color = t.muted,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = NbType.small.copy(fontSize = 12.sp, lineHeight = 17.sp),
                        )
                        // The pill is active when the step is enabled or armed, the same rule that
                        // sets the card's alpha.
                        ExitPill(
                            targetLabel, enabled || armed, fill, accent, onExit,
                            Modifier.padding(top = 8.dp),
                        )
                    } else {
                        // Collapsed: title and a one-line summary beside a narrow exit pill.
                        Row(Modifier.heightIn(min = 36.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Weight 1 gives the title and summary all the width the pill leaves
                            // free.
                            Column(Modifier.weight(1f)) {
                                StepTitle(count, title)
                                Text(
                                    summary,
                                    color = t.muted,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = NbType.small.copy(fontSize = 11.5.sp),
                                )
                            }
                            // The collapsed pill is capped at 104 dp wide and gets an extra false
                            // argument that the expanded pill leaves at its default.
                            ExitPill(
                                targetLabel, enabled || armed, fill, accent, onExit,
                                Modifier.padding(start = 8.dp).widthIn(max = 104.dp),
                                false,
                            )
                        }
                    }
                }
            }
        }
    }
}

/*
 * Compose pieces for the rules screen: an app icon with a lettered fallback tile, a wrapping row
 * of chips for selected apps, a card holding a single switch, and a compact pill label. AppIcon
 * and AppsField both look up a package name in the passed app list for its label and fall back to
 * the raw package name when it is absent. Icons come from InstalledApps, first from its immediate
 * lookup and then from its loading call.
 */

@Composable
internal fun AppIcon(pkg: String, apps: List<AppItem>, size: Dp) {
    val c = Nb.c
    val app = apps.firstOrNull { it.pkg == pkg }
    val ctx = LocalContext.current
    // Seeding the state with this value lets an icon that is already available show on the first
    // frame, before the load below finishes.
    val cached = InstalledApps.iconNow(pkg)
    // Start from the cached icon, then load it; re-keyed to this pkg.
    val icon by produceState<Bitmap?>(initialValue = cached, pkg) {
        // Keying on pkg restarts the load when the composable is reused for another package, so a
        // stale icon is not kept.
        value = InstalledApps.icon(ctx, pkg)
    }
    if (icon != null) {
        Image(bitmap = icon!!.asImageBitmap(), contentDescription = null, modifier = Modifier.size(size))
    } else Box(Modifier.size(size).clip(RoundedCornerShape(size / 3f)).background(c.accentSoft), contentAlignment = Alignment.Center) {
        // With no icon, the tile shows one letter, taken from the app label or else from the last
        // package segment, so an unlisted "com.example.mail" shows "M". At size 40.dp the letter
        // is 16.8sp and the corner radius is about 13.3dp.
        val initial = (app?.label ?: pkg.substringAfterLast('.')).take(1).uppercase()
        Text(initial, color = c.accentInk, fontSize = (size.value * 0.42f).sp, fontWeight = FontWeight.Bold)
    }
}

/** Selected apps as chips, plus an add chip; every chip calls `onChange`. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AppsField(value: Set<String>, apps: List<AppItem>, onChange: () -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Set order decides chip order. Every chip shares the same onChange callback, so a tap on
        // any chip, selected or not, reports the same event.
        value.forEach { pkg -> Chip(apps.firstOrNull { it.pkg == pkg }?.label ?: pkg, true, onChange) }
        // The add chip's wording switches on whether anything is selected.
        Chip(T(if (value.isEmpty()) "选择应用" else "＋ 应用"), false, onChange)
    }
}

@Composable
fun EnabledCard(text: String, value: Boolean, onChange: (Boolean) -> Unit) =
    NbCard(padding = PaddingValues(0.dp), radius = 16.dp) { SwitchRow(text, null, value, onChange) }

/** Filled pill with a single-line label. Tappable with a trailing chevron when `onClick` is set;
 *  otherwise a passive label. */
@Composable
private fun ExitPill(
    text: String,
    active: Boolean,
    bg: Color,
    textColor: Color,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    arrow: Boolean = true,
) {
    val c = Nb.c
    // Inactive pills ignore bg and use the line color at 40% alpha.
    val base = modifier.clip(RoundedCornerShape(8.dp)).background(if (active) bg else c.line.copy(alpha = 0.4f))
    // The end padding drops from 8.dp to 4.dp only when a chevron follows the text.
    Row(
        (if (onClick != null) base.clickable(onClick = onClick) else base)
            .padding(start = 8.dp, top = 4.dp, end = if (onClick != null) 4.dp else 8.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val display = if (arrow) "→ $text" else text
        // A non-filling weight lets long labels shrink and end in an ellipsis, so the chevron
        // stays in view in a narrow row.
        Text(display, color = if (active) textColor else c.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f, fill = false), maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The chevron always uses textColor, even when the pill is inactive and the text is muted.
        if (onClick != null) Icon(NbIcons.chevronDown, null, Modifier.padding(start = 2.dp).size(16.dp), tint = textColor)
    }
}

/*
 * Builds pieces of a step-by-step rules screen: a step title row with an optional number badge, a
 * row of chips for choosing a rule's target, and a modifier that draws the vertical rail between
 * steps. TargetChips keeps a local flag that opens TargetPickerPage, and both the chips and the
 * picker report the chosen target string through the same onChange. The dot constants fix where a
 * step's dot center sits, so the rail lines can start or stop exactly on it.
 */

@Composable
private fun StepTitle(num: String?, title: String, modifier: Modifier = Modifier) {
    val c = Nb.c
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // A null num drops the badge, leaving only the title, which is cut to one line with an
        // ellipsis.
        if (num != null) {
            Text(
                num,
                Modifier
                    .padding(end = 6.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(c.accentSoft)
                    .padding(horizontal = 5.dp, vertical = 1.dp),
                color = c.accentInk,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Text(
            title,
            color = c.text,
            style = NbType.body.copy(fontSize = 14.5.sp, fontWeight = FontWeight.Medium),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** 去向选择：direct / proxy /（可选）block 快捷项，外加一格打开分组代理或节点的选择页。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TargetChips(value: String, policies: List<PolicyView>, allowAd: Boolean = true, onChange: (String) -> Unit) {
    val colors = Nb.c
    // The picker is shown only while this flag is true; its close callback clears it, and a pick
    // goes straight to onChange.
    var pickOpen by remember { mutableStateOf(false) }
    if (pickOpen) {
        TargetPickerPage(T("选择去向"), null, value, policies, allowAd, { pickOpen = false }, onChange)
    }
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        val opts = listOfNotNull("direct", "proxy", if (allowAd) "block" else null)
        // A value with a "policy:" or "node:" prefix means a group or node was picked, so only the
        // "more" chip is marked selected.
        val isPick = value.startsWith("policy:") || value.startsWith("node:")
        // 最后一格 "more"：打开分组代理 / 节点选择页
        for (v in opts + "more") {
            // Shortcut chips match value exactly, so "proxy" selects the proxy chip, while
            // "node:x" selects only "more".
            val sel = if (v == "more") isPick else v == value
            // For "more", colours come from the current value, or from "policy:" when value is
            // empty; colours only matter when the chip is selected.
            val (bg, fg) = RuleUi.targetColors(
                if (v == "more") (if (value.isEmpty()) "policy:" else value) else v,
                colors,
            )
            // The "node:" prefix is checked before "policy:", and the unpicked text changes
            // depending on whether any policies exist.
            val label = when {
                v != "more" -> RuleUi.targetLabel(v, policies)
                value.startsWith("node:") -> T("节点 · %s", RuleUi.targetLabel(value, policies))
                value.startsWith("policy:") -> T("分组代理 · %s", RuleUi.targetLabel(value, policies))
                policies.isEmpty() -> T("指定节点…")
                else -> T("分组代理 / 节点…")
            }
            Box(
                Modifier
                    .height(38.dp)
                    .clip(RoundedCornerShape(19.dp))
                    .background(if (sel) bg else Color.Transparent)
                    .border(1.dp, if (sel) fg.copy(alpha = 0.5f) else colors.line, RoundedCornerShape(19.dp))
                    .clickable { if (v == "more") pickOpen = true else onChange(v) }
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label,
                    color = if (sel) fg else colors.muted,
                    fontSize = 13.5.sp,
                    fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** 在步骤左侧画竖线；startAtDot / endAtDot 让线从圆点中心开始或在圆点中心结束。 */
@Composable
private fun Modifier.railLine(startAtDot: Boolean = false, endAtDot: Boolean = false): Modifier {
    val c = Nb.c.accent.copy(alpha = 0.35f)
    return drawBehind {
        val x = RailWidth.toPx() / 2f
        // The same 18.5dp dot centre as the constants give, converted to pixels.
        val dotCenter = (DotSize / 2f + DotTop).toPx()
        val top = if (startAtDot) dotCenter else 0f
        val bottom = if (endAtDot) dotCenter else size.height
        // With both flags set, top equals bottom, so nothing is drawn. With startAtDot on a step
        // shorter than 18.5dp, bottom falls above top and the line is skipped.
        if (bottom > top) {
            drawLine(c, Offset(x, top), Offset(x, bottom), strokeWidth = 2.dp.toPx())
        }
    }
}

/*
 * Compose UI for editing one stored rule. RegionField shows the chosen region codes as chips:
 * tapping a chip removes that code, and the entry chip opens RegionPicker.
 */

/**
 * Wraps content in a box sized by RailWidth and offset by DotTop, then adds a fixed 10 dp gap
 * after it.
 */
@Composable
private fun Rail(content: @Composable () -> Unit) {
    Box(Modifier.width(RailWidth).padding(top = DotTop), contentAlignment = Alignment.TopCenter) {
        content()
    }
    Spacer(Modifier.width(10.dp))
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RegionField(selected: Set<String>, onChange: (Set<String>) -> Unit) {
    Nb.c
    // Remembered, so the picker stays open across recompositions until a choice or dismiss resets
    // it.
    var pickerOpen by remember { mutableStateOf(false) }
    // 已选 chip 与「＋ 地区」入口排在同一行
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The caller owns the set, so removal sends selected minus code upward as a new set. For
        // example, {a, b} minus a sends {a is gone, b}, that is {b}.
        selected.forEach { code ->
            // 点已选地区即移除
            Chip(Regions.name(code), true, { onChange(selected - code) })
        }
        // Shows the prompt label when nothing is chosen and the add label once at least one region
        // is chosen.
        Chip(T(if (selected.isEmpty()) "选择地区" else "＋ 地区"), false, { pickerOpen = true })
    }
    // 点开弹窗改选
    if (pickerOpen) {
        // The picker returns the whole new set, which replaces the old one, and the dialog closes
        // in the same step.
        RegionPicker(
            selected = selected,
            onChange = {
                onChange(it)
                pickerOpen = false
            },
            onDismiss = { pickerOpen = false },
        )
    }
}

/** Bottom sheet for editing or deleting the rule at [index]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RuleEditSheet(index: Int, onDismiss: () -> Unit) {
    val state by Repo.state.collectAsState()
    val policies by Repo.policies.collectAsState()
    val rule = state.settings.rules.getOrNull(index) ?: return
    var name by remember { mutableStateOf(rule.name) }
    var valueText by remember { mutableStateOf(rule.values.joinToString(", ")) }
    var target by remember { mutableStateOf(rule.target) }
    var regions by remember { mutableStateOf(rule.values.toSet()) }
    var packages by remember { mutableStateOf(rule.values.toSet()) }
    var pickingApps by remember { mutableStateOf(false) }
    var enabled by remember { mutableStateOf(!rule.disabled) }
    val ctx = LocalContext.current
    // 已安装应用列表，异步加载
    val apps by produceState<List<AppItem>>(emptyList()) { value = InstalledApps.load(ctx) }
    val colors = Nb.c
    val scope = rememberCoroutineScope()
    val toast = LocalToast.current

    fun values(): List<String> = when (rule.kind) {
        "package" -> packages.toList()
        "geoip" -> regions.toList()
        "regex" -> valueText.split('\n').map { it.trim() }.filter { it.isNotEmpty() }
        else -> valueText.split('\n', ',', '，', '、', ' ').map { it.trim() }.filter { it.isNotEmpty() }
    }

    fun save(next: List<Rule>, msg: String) {
        onDismiss()
        scope.launch {
            Repo.saveRules(next, state.settings.scenes)
                .onSuccess { toast.ok(msg) }
                .onFailure { e -> toast.error(e.message ?: T("保存失败")) }
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Text(T("编辑规则"), color = colors.text, style = NbType.big)
        Text(Route.kindLabel(rule.kind), Modifier.padding(top = 2.dp, bottom = 12.dp), color = colors.muted, style = NbType.small)
        if (rule.kind != "process") {
            EnabledCard(T("启用这条规则"), enabled, onChange = { value -> enabled = value })
            Spacer(Modifier.height(12.dp))
        }
        NbField(name, { value -> name = value }, Modifier.fillMaxWidth(), label = { Text(T("名称（可选）")) }, placeholder = { Text(T("活动页会用这个名称显示命中这条规则的连接")) }, singleLine = true)
        Spacer(Modifier.height(8.dp))
        when (rule.kind) {
            "geoip" -> RegionField(regions, { value -> regions = value })
            "process" -> Text(T("电脑程序，只在 Windows 版生效"), color = colors.muted, style = NbType.small)
            "package" -> AppsField(packages, apps, { pickingApps = true })
            else -> NbField(valueText, { value -> valueText = value }, Modifier.fillMaxWidth(), label = { Text(T("一行一个")) }, maxLines = 8, minLines = 3)
        }
        Spacer(Modifier.height(14.dp))
        Text(T("去向"), color = colors.text, style = NbType.bodyBold.copy(fontSize = 14.sp))
        Spacer(Modifier.height(8.dp))
        TargetChips(target, policies, onChange = { value -> target = value })
        Spacer(Modifier.height(18.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            NbButton(T("删除"), onClick = {
                val rules = state.settings.rules
                val newRules = rules.filterIndexed { idx, _ -> idx != index }
                save(newRules, T("已删除"))
            }, modifier = Modifier.weight(1f).height(48.dp), kind = BtnKind.Danger)
            NbButton(T("保存"), onClick = {
                val values = values()
                    .map { RuleUi.normalize(rule.kind, it) }
                    .filter { it.isNotEmpty() }
                    .distinct()
                if (values.isEmpty() && rule.kind != "process") {
                    toast.error(T("至少填一项"))
                    return@NbButton
                }
                val rules = state.settings.rules.toMutableList()
                if (index < rules.size) {
                    // Process rules keep their stored values; the sheet does not edit them.
                    rules[index] = rule.copy(
                        values = if (rule.kind == "process") rule.values else values,
                        target = target,
                        disabled = !enabled,
                        name = name.trim()
                    )
                }
                save(rules, T("已保存"))
            }, modifier = Modifier.weight(2f).height(48.dp))
        }
    }
    if (pickingApps) {
        AppsPicker(
            apps,
            packages,
            onPick = { value ->
                packages = value
                pickingApps = false
            },
            onClose = { pickingApps = false }
        )
    }
}

/*
 * Writes the finalTarget setting from the chosen target, storing anything other than "proxy"
 * exactly as given.
 */
private suspend fun setFinalTarget(target: String, toast: Toaster) {
    val content = LinkedHashMap<String, JsonElement>()
    // "proxy" is stored as an empty target
    content["finalTarget"] = JsonPrimitive(if (target == "proxy") "" else target)
    // Failure shows the exception message, or the T fallback text when the message is null;
    // success is silent.
    Repo.updateSettings(
        JsonObject(content)
    ).onFailure { e ->
        toast.error(e.message ?: T("保存失败"))
    }
}

/*
 * Writes a one-key settings patch that turns blockAds on or off; the result of the update is not
 * checked.
 */
private suspend fun setBlockAds(enabled: Boolean) {
    val content = LinkedHashMap<String, JsonElement>()
    content["blockAds"] = JsonPrimitive(enabled)
    Repo.updateSettings(
        JsonObject(content)
    )
}

/*
 * Stores the chosen ad-block source by its id, then refreshes rule sets only if the settings write
 * succeeds; a failure shows an error toast instead.
 */
private suspend fun setAdBlockSource(src: Repo.AdSource, toast: Toaster) {
    val content = LinkedHashMap<String, JsonElement>()
    content["adBlockSource"] = JsonPrimitive(src.id)
    Repo.updateSettings(
        JsonObject(content)
    ).onSuccess {
        Repo.refreshRuleSets()
    }.onFailure { e ->
        toast.error(e.message ?: T("保存失败"))
    }
}

/*
 * Writes routeHideOff as a one-key settings patch, passing false as updateSettings' second
 * argument, which the other patches omit.
 */
private suspend fun setRouteHideOff(enabled: Boolean) {
    val content = LinkedHashMap<String, JsonElement>()
    content["routeHideOff"] = JsonPrimitive(enabled)
    Repo.updateSettings(
        JsonObject(content),
        false,
    )
}

/*
 * Saves the given rules and scenes and shows a confirmation toast on success; a failed save
 * shows an error toast.
 */
private suspend fun restoreDefaultRules(rules: List<Rule>, scenes: List<Scene>, toast: Toaster) {
    Repo.saveRules(rules, scenes).onSuccess {
        toast.ok(T("已恢复默认分流规则"))
    }.onFailure { e ->
        toast.error(e.message ?: T("保存失败"))
    }
}

/*
 * Persists one scene's enabled flag by writing back all rules and the updated scene list.
 */

/** 按卡片切换场景开关并立即存盘。 */
suspend fun setSceneEnabled(s: Settings, id: String, v: Boolean) {
    // An id that matches no scene changes nothing, but the save still runs.
    Repo.saveRules(
        s.rules,
        s.scenes.map { if (it.id == id) it.copy(enabled = v) else it },
    )
}

/*
 * Saves the parsed rules and passes the current scenes back unchanged.
 */

/** 用解析结果保存规则，场景保持不变。 */
suspend fun saveRulesText(p: Route.Parsed, s: Settings): Result<Unit> =
    Repo.saveRules(p.rules, s.scenes)
