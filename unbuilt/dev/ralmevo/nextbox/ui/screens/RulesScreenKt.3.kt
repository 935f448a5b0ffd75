/*
 * Builds the rules screen by collecting repository state, policies and several preference flows,
 * then passing them to RulesList together with callbacks that only set local flags. Each flag
 * decides which dialog, sheet or picker is drawn over the GlassScreen, and clearing the flag
 * removes it again. A drag reorder keeps its list in local until the drag key becomes null; the
 * list is then saved through Repo.saveRules and the screen goes back to showing settings.rules.
 * Policies are loaded once when the screen enters composition.
 */
@file:JvmName("RulesScreenKt")

package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Rule
import dev.ralmevo.nextbox.ui.GlassScreen
import dev.ralmevo.nextbox.ui.LeaveWhenEmpty
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.rememberDragState
import dev.ralmevo.nextbox.ui.rememberSelection
import dev.ralmevo.nextbox.ui.theme.Nb

@Composable
fun RulesScreen(
    onDone: () -> Unit,
    onOpenRoutes: () -> Unit,
    onOpenNodes: () -> Unit,
    onAppPicked: (String) -> Unit,
    onRuleSelected: (Int) -> Unit,
) {
    val sel = rememberSelection()
    var confirmBulk by remember { mutableStateOf(false) }
    val C = Nb.c
    val ctx = LocalContext.current
    val toast = LocalToast.current
    val coroutineScope = rememberCoroutineScope()

    val state by Repo.state.collectAsState()
    val policies by Repo.policies.collectAsState()
    LeaveWhenEmpty(sel, policies.size)
    val textMode by Prefs.ruleTextMode.collectAsState()
    val detailedCards by Prefs.ruleCardsDetailed.collectAsState()
    val scope by Prefs.routeScope.collectAsState()
    val perAppMode by Prefs.perAppMode.collectAsState()
    val perAppList by Prefs.perAppList.collectAsState()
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
    var local by remember { mutableStateOf<List<Rule>?>(null) }
    // Rows come from local while a reorder is pending, otherwise from the stored settings.
    val rules = local ?: settings.rules

    // Saves the reordered list once the drag has ended; the local list is dropped either way.
    LaunchedEffect(drag.key) {
        // Reads local into a val so the save uses one fixed list after the null check.
        val pending = local
        // The effect restarts whenever drag.key changes, so it only saves when a drag has just
        // ended (key null) and a reordered list exists.
        if (drag.key != null || pending == null) return@LaunchedEffect
        Repo.saveRules(pending).onFailure { toast.error(it.message ?: T("保存失败")) }
        // Once local is null, rules falls back to settings.rules, so after a failed save the
        // stored order is shown again next to the error toast.
        local = null
    }

    var showAdd by remember { mutableStateOf(false) }
    // -1 means no rule is open for editing; the callback passed to RulesList sets a row index.
    var editIndex by remember { mutableStateOf(-1) }
    var targetSheet by remember { mutableStateOf<String?>(null) }
    var finalPicker by remember { mutableStateOf(false) }
    var extraSheet by remember { mutableStateOf(false) }
    var confirmAction by remember { mutableStateOf(false) }

    // The "proxy" target stands for the node picked on the home page.
    val targetLabel: (String) -> String = {
        if (it == "proxy") currentNodeName else RuleUi.targetLabel(it, policies)
    }

    // RulesList owns no state of its own here: each lambda it receives flips one of the flags
    // declared above.
    GlassScreen({ RulesTopBar(coroutineScope, onDone, C, onOpenRoutes, settings) }) {
        RulesList(
            settings, C, onOpenNodes, rules, targetLabel, sel, coroutineScope, textMode, policies,
            detailedCards, scope, perAppMode, perAppList, drag, { local = it }, appLabel, toast,
            onAppPicked, { extraSheet = true }, { targetSheet = it }, { editIndex = it },
            { finalPicker = true }, { showAdd = true }, { confirmBulk = true }, onRuleSelected,
            { confirmAction = true },
        )
    }

    if (confirmBulk) {
        // A null selection is treated as empty, so the dialog still opens with nothing picked.
        val picked = sel.picked ?: emptySet()
        NbAlertDialog(
            { confirmBulk = false },
            { BulkConfirmButton(coroutineScope, sel, toast, picked) { confirmBulk = false } },
            { DialogDismissButton { confirmBulk = false } },
            { BulkDialogTitle() },
            { BulkDialogText(picked) },
        )
    }

    if (showAdd) {
        AddRuleSheet(RuleDraft(), { showAdd = false })
    }

    // The bounds check skips the edit sheet if the index is stale, for example index 5 after the
    // rules list has shrunk to 3.
    if (editIndex >= 0 && editIndex < settings.rules.size) {
        RuleEditSheet(editIndex, { editIndex = -1 })
    }

    // Copying the delegated state into a val allows the smart cast to non-null String.
    val target = targetSheet
    if (target != null) {
        NbSheet({ targetSheet = null }) {
            TargetSheetContent(target, C, settings, coroutineScope)
        }
    }

    if (extraSheet) {
        NbSheet({ extraSheet = false }) {
            ExtraSheetContent(C, settings, coroutineScope, toast)
        }
    }

    // The picked value is saved through saveFinalTarget; the picker is closed only through its
    // dismiss callback.
    if (finalPicker) {
        TargetPickerPage(
            T("其余流量"),
            T("上面的步骤都没有命中的流量。只让部分网站走节点时，可以选「直连」。"),
            Route.finalTarget(settings, policies),
            policies,
            false,
            { finalPicker = false },
        ) { picked -> saveFinalTarget(coroutineScope, toast, picked) }
    }

    if (confirmAction) {
        NbAlertDialog(
            { confirmAction = false },
            { ActionConfirmButton(coroutineScope, toast) { confirmAction = false } },
            { DialogDismissButton { confirmAction = false } },
            { ActionDialogTitle() },
            { ActionDialogText() },
        )
    }
}
