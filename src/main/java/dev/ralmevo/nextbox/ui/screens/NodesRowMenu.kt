/*
 * Renders one node's overflow menu items in a BoxScope; every item clears rowMenu first, then
 * calls back to the screen, starts a Repo job, or stages shared state that a dialog, QR or unlock
 * view reads.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.NbMenuDivider
import dev.ralmevo.nextbox.ui.NbMenuItem
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import kotlinx.coroutines.CoroutineScope

/**
 * 节点行溢出菜单：编辑、测延迟、测下载速度、解锁检测、二维码、链式连接、多选、删除。
 * 每个条目点击时先关闭菜单。
 */
@Composable
internal fun ColumnScope.NodesRowMenu(
    p: Profile,
    scope: CoroutineScope,
    toast: Toaster,
    onEdit: (Long) -> Unit,
    onNewChain: (Long) -> Unit,
    rowMenu: MutableState<Boolean>,
    speedIds: MutableState<List<Long>?>,
    dialog: MutableState<String?>,
    speedActive: State<Boolean>,
    testing: State<Set<Long>>,
    unlockFor: MutableLongState,
    qr: MutableState<QrShow?>,
    picked: MutableState<Set<Long>?>,
    deleting: MutableState<Set<Long>?>,
) {
    NbMenuItem(T("编辑"), NbIcons.edit, { rowMenu.value = false; onEdit(p.id) })
    NbMenuItem(T("测延迟"), NbIcons.bolt, { rowMenu.value = false; Repo.testLatency(listOf(p.id)) }, enabled = !p.info)
    // Allowed only when no speed run is active and no latency test holds any node; the id list is
    // staged before the "speed" dialog opens.
    NbMenuItem(
        T("测下载速度"),
        NbIcons.download,
        { rowMenu.value = false; speedIds.value = listOf(p.id); dialog.value = "speed" },
        enabled = !p.info && !speedActive.value && testing.value.isEmpty(),
    )
    // An unlockAt of 0 means no result yet, so the tap starts a check; either way unlockFor points
    // the result view at this node.
    NbMenuItem(
        T(if (p.unlockAt != 0L) "解锁结果" else "检测解锁"),
        NbIcons.tv,
        { rowMenu.value = false; if (p.unlockAt == 0L) Repo.checkUnlock(listOf(p.id)); unlockFor.longValue = p.id },
        enabled = !p.info,
    )
    NbMenuItem(T("显示二维码"), NbIcons.qr, { rowMenu.value = false; shareLink(scope, toast, p) { s -> qr.value = QrShow(p.name, s, nodeQrDetails(p)) } })
    // Chain nodes get no further chaining option.
    if (!p.isChain) NbMenuItem(T("经过其他节点连接…"), NbIcons.chain, { rowMenu.value = false; onNewChain(p.id) })
    // Starts multi-select with only this node picked, which NodesRowSelectAction then toggles.
    NbMenuItem(T("多选"), NbIcons.checkBox, { rowMenu.value = false; picked.value = setOf(p.id) })
    NbMenuDivider()
    // The target set is staged before the "delete-nodes" confirmation dialog opens.
    NbMenuItem(T("删除"), NbIcons.trash, { rowMenu.value = false; deleting.value = setOf(p.id); dialog.value = "delete-nodes" }, danger = true)
}
