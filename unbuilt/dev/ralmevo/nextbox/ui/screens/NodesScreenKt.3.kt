/*
 * Holds the handlers and small composables behind the nodes screen's overlays: the group picker,
 * the add sheet, the QR and latency dialogs, the speed-test confirmation, manual add and group
 * deletion. All state lives in Compose state holders owned by the caller and passed in. The shared
 * `dialog` string picks which dialog is showing, with values such as "group" and "sub" set here
 * and null meaning none. Each handler first hides its overlay by clearing a flag or `dialog`, then
 * starts the work through Repo or a coroutine on the given scope, so the overlay closes at once
 * without waiting for that work.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.Selection
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.fmtBytes
import dev.ralmevo.nextbox.ui.theme.NbColors
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ── group picker actions ─────────────────────────────────────────────────────

private fun openNewGroupFromPicker(showGroupPicker: MutableState<Boolean>, dialog: MutableState<String?>) {
    // The picker is hidden before `dialog` becomes "group", so it gives way to the group-creation
    // dialog instead of staying open under it.
    showGroupPicker.value = false
    dialog.value = "group"
}

/**
 * Runs synchronously only to close the picker and clear the checked set. The chosen group and name
 * then go to applyGroupPick in a coroutine, along with the state holders, which are passed through
 * untouched.
 */
private fun onGroupPicked(
    scope: CoroutineScope,
    showGroupPicker: MutableState<Boolean>,
    checkedIds: MutableState<Set<Long>?>,
    nodes: State<*>,
    selectedId: MutableState<*>,
    groups: State<*>,
    groupFilter: MutableState<*>,
    pendingGroup: MutableState<*>,
    notice: MutableState<*>,
    group: Group,
    name: String,
) {
    showGroupPicker.value = false
    // Cleared to null, not to an empty set, before the coroutine is launched, so the checked set
    // is already gone when applyGroupPick starts.
    checkedIds.value = null
    scope.launch { applyGroupPick(group, name, nodes, selectedId, groups, groupFilter, pendingGroup, notice) }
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
    // generateWarpNode gets the toaster so it can report its outcome after the sheet is gone.
    scope.launch { generateWarpNode(toaster) }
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
 * through unchanged.
 */
private fun startLatencyTest(ids: List<Long>, latencyIds: MutableState<List<Long>?>, mode: String) {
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
 * The dialog is closed first, then Repo.addInBackground gets the entered text and group string
 * exactly as given.
 */
private fun confirmManualAdd(dialog: MutableState<String?>, text: String, group: String) {
    dialog.value = null
    Repo.addInBackground(text, group)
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
    selection: Selection,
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
    selection: Selection,
    toaster: Toaster,
) {
    // Clearing `dialog` before the launch hides the confirmation while deleteGroups runs with the
    // ids, the selection and the toaster.
    dialog.value = null
    scope.launch { deleteGroups(ids, selection, toaster) }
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
