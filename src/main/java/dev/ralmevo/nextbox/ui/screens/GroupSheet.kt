/*
 * The sheet that switches the Nodes tab between its groups. It lists the policies page first when
 * there are policies, then every group with its menu and a grip to drag it into another place,
 * and ends with the new-group row. Picking, opening the policies page, a group action and leaving
 * all go back to the caller; a new group order is saved through Repo as soon as a row moves.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.NbMenu
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.dragHandle
import dev.ralmevo.nextbox.ui.dragAbove
import dev.ralmevo.nextbox.ui.dragRow
import dev.ralmevo.nextbox.ui.rememberDragState
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.launch

/**
 * [current] is the current group's id and [showPolicies] whether the policies page is shown;
 * [activePolicy] names the policy in use on the policies row.
 */
@Composable
fun GroupSheet(
    groups: List<Group>,
    current: Long,
    showPolicies: Boolean,
    policies: List<PolicyView>,
    activePolicy: Long,
    onPick: (Group) -> Unit,
    onPolicies: () -> Unit,
    onNewGroup: () -> Unit,
    onAction: (Group, String) -> Unit,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val toast = LocalToast.current
    val drag = rememberDragState()
    // The shown order, moved along while a row is dragged.
    var order by remember(groups) { mutableStateOf(groups) }
    var menuFor by remember { mutableStateOf<Group?>(null) }
    NbSheet(onDismiss) {
        Text(T("切换分组"), Modifier.padding(bottom = 12.dp), color = Nb.c.text, style = NbType.big)
        if (policies.isNotEmpty()) {
            GroupRow(
                NbIcons.layers, T("分组代理"),
                policies.firstOrNull { it.id == activePolicy }?.let { T("正在使用“%s”", it.name) } ?: T("%d 个分组代理", policies.size),
                showPolicies, Modifier, onPolicies,
            ) {}
        }
        order.forEach { g ->
            key(g.id) {
                GroupRow(
                    if (g.isSubscription) NbIcons.rss else NbIcons.folder, g.displayName,
                    if (g.isSubscription) g.url else T("自建"), !showPolicies && g.id == current,
                    Modifier.dragRow(drag, g.id).dragAbove(drag, g.id), { onPick(g) },
                ) {
                    Box {
                        BarIcon(NbIcons.more, T("更多"), { menuFor = g })
                        NbMenu(menuFor == g, { menuFor = null }) {
                            GroupMenuItems(g, { menuFor = null }) { onAction(g, it) }
                        }
                    }
                    // Each move is saved at once, so the cards follow the new order.
                    Box(
                        Modifier.size(44.dp).dragHandle(drag, g.id, order.map { it.id }, 14.dp) { from, to ->
                            order = order.toMutableList().apply { add(to, removeAt(from)) }
                            val ids = order.map { it.id }
                            scope.launch { Repo.reorderGroups(ids).onFailure { toast.error(it.message ?: T("保存失败")) } }
                        },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(NbIcons.grip, T("拖动调整顺序"), Modifier.size(20.dp), tint = Nb.c.muted)
                    }
                }
            }
        }
        SheetItem(NbIcons.folder, T("新建分组"), onNewGroup)
    }
}

/** One row of the sheet: icon, title over a muted line, then the [trailing] controls. */
@Composable
private fun GroupRow(
    icon: ImageVector,
    title: String,
    sub: String,
    current: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
    trailing: @Composable () -> Unit,
) {
    val c = Nb.c
    Row(
        modifier.fillMaxWidth().height(60.dp).clip(RoundedCornerShape(14.dp))
            .background(if (current) c.accentSoft else c.card).clickable(onClick = onClick).padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(22.dp), tint = c.accentInk)
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(title, color = c.text, maxLines = 1, style = NbType.bodyBold)
            Text(sub, color = c.muted, maxLines = 1, style = NbType.small)
        }
        trailing()
    }
}
