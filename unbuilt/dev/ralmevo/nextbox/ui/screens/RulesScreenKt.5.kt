/*
 * Draws the scrollable body of the rules screen. It takes the settings and rule list it is given
 * and, unless the text form is chosen, turns them into numbered steps: a fixed local-network step
 * first, then each rule that Route does not hide, then a final catch-all step. Rules are keyed so
 * they can be reordered by long-press drag, and each move goes to moveRule along with the shared
 * ruleOrder state. This composable opens no dialogs. It only sets the MutableState flags and calls
 * the callbacks its caller owns, and the caller reacts to them. Below the steps come the group
 * proxy list with its selection bar, the view-mode card and the reset button.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Rule
import dev.ralmevo.nextbox.data.Settings
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.DragState
import dev.ralmevo.nextbox.ui.LocalBottomInset
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.NbTextButton
import dev.ralmevo.nextbox.ui.Segmented
import dev.ralmevo.nextbox.ui.Selection
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.dragAbove
import dev.ralmevo.nextbox.ui.dragRow
import dev.ralmevo.nextbox.ui.longPressReorder
import dev.ralmevo.nextbox.ui.theme.NbColors
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.CoroutineScope

/**
 * Used with DotTop to set the scope row's minimum height, which is 5 * 2 + 16 = 26dp, so the row
 * is never shorter than the rail dot and its top offset.
 */
private val DotSize: Dp = 16.dp

private val DotTop: Dp = 5.dp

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
    selection: Selection,
    scope: CoroutineScope,
    asText: State<Boolean>,
    policies: State<List<PolicyView>>,
    detailed: State<Boolean>,
    appScope: State<String>,
    appMode: State<String>,
    selectedApps: State<Set<String>>,
    dragState: DragState,
    ruleOrder: MutableState<List<String>?>,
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
                RouteModeHint(settings, colors, scope)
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
                // passes index == 1 to setRulesDetailed instead of writing the detailed state
                // here.
                Segmented(
                    listOf(T("\u7b80\u7ea6"), T("\u8be6\u7ec6")),
                    if (detailed.value) 1 else 0,
                    { index -> setRulesDetailed(index == 1) },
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
                Rail { ScopeRailDot() }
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
                detailed = detailed.value,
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
                    // The from and to values reported by the drag are passed straight to moveRule,
                    // which is given ruleOrder to record the new order.
                    val handle = Modifier.longPressReorder(
                        dragState,
                        ruleKey,
                        visibleKeys,
                        6.dp,
                        onMove = { from, to -> moveRule(settings, ruleOrder, from, to) },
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
                                handleModifier = handle,
                                checked = settings.blockAds,
                                onCheckedChange = { on -> setBlockAds(scope, on) },
                                onClick = { showAdSource.value = true },
                                detailed = detailed.value,
                                rowModifier = row,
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
                                handleModifier = handle,
                                checked = Route.sceneOn(settings, sceneId),
                                onCheckedChange = { on -> setSceneOn(scope, settings, sceneId, on) },
                                onClick = { editingScene.value = sceneId },
                                detailed = detailed.value,
                                rowModifier = row,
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
                                    // A null handler is passed to StepCard as onCheckedChange, so
                                    // this row has no working toggle.
                                    null
                                } else {
                                    { on -> setRuleEnabled(scope, toaster, rules, index, rule, on) }
                                }
                            // Rule sets get a badge and open the rule set editor with their index.
                            // Other rules set editingRule to the index, which opens the rule
                            // editor. checked is the inverse of disabled.
                            StepCard(
                                position + 2,
                                active,
                                false,
                                Route.title(rule, appLabel),
                                if (rule.isSet) T("\u89c4\u5219\u96c6") else null,
                                subtitle,
                                targetLabel(target),
                                target,
                                handleModifier = handle,
                                checked = !rule.disabled,
                                onCheckedChange = onToggle,
                                onClick = { if (rule.isSet) openRuleSet(index) else editingRule.value = index },
                                detailed = detailed.value,
                                rowModifier = row,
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
                onClick = onFinalClick,
                onTargetClick = onFinalTargetClick,
                detailed = detailed.value,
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
            SelectionBar(selection, policyIds, policies, colors, showPolicyActions)
        }
        // Zero padding lets the policy rows reach the edges of the card.
        NbCard(padding = PaddingValues(0.dp)) {
            PolicyList(selection, onPolicyClick, policies, colors)
        }
        Spacer(Modifier.height(12.dp))
        NbCard(padding = PaddingValues(0.dp)) {
            // The view card receives the same asText state that chooses between the step list and
            // the text form above.
            RulesViewCard(settings, scope, asText)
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
