/*
 * Builds the rows of a group's overflow menu and a bordered import tile for the nodes screen.
 * Every menu row's click goes through a local helper that closes the menu and then passes a fixed
 * action key string to the caller, who decides what each key does. Subscription-only rows appear
 * only when the group is a subscription. ImportTile is a fixed-height clickable column with an
 * icon above a one-line label.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.NbMenuDivider
import dev.ralmevo.nextbox.ui.NbMenuItem
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType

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
