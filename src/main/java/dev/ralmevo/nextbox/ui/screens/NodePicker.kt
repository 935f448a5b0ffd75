/*
 * A sheet that picks nodes from a list, with a search field. In single mode a tap picks the node;
 * in multi mode taps tick up to `limit` nodes, in the order ticked, and a button hands them over.
 * Leaving a multi pick with changed ticks asks first whether to drop them.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType

/**
 * Picks from [nodes] under [title]; [selected] starts ticked. [onPick] gets the picked ids, at
 * most [limit] of them in multi mode; [onDismiss] leaves without a pick.
 */
@Composable
fun NodePicker(
    nodes: List<Profile>,
    title: String,
    selected: List<Long> = emptyList(),
    multi: Boolean = false,
    limit: Int,
    onDismiss: () -> Unit,
    onPick: (List<Long>) -> Unit,
) {
    var query by remember { mutableStateOf("") }
    var checked by remember { mutableStateOf(selected) }
    var askDiscard by remember { mutableStateOf(false) }
    // Leaving asks first only when ticks were changed in multi mode.
    val leave = { if (multi && checked != selected) askDiscard = true else onDismiss() }
    NbSheet(leave) {
        Text(title, Modifier.padding(bottom = 12.dp), color = Nb.c.text, style = NbType.big)
        NbField(query, { query = it }, Modifier.fillMaxWidth(), placeholder = { Text(T("搜索节点")) }, singleLine = true)
        val shown = remember(nodes, query) { searchNodes(nodes, query, SearchFilter()) { it.name } }
        LazyColumn(Modifier.heightIn(max = 420.dp).padding(vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(shown, key = { it.id }) { p ->
                NodeRow(
                    p, isBold = false, showTests = false, selected = if (multi) p.id in checked else null,
                    highlighted = false,
                    onClick = {
                        when {
                            !multi -> onPick(listOf(p.id))
                            p.id in checked -> checked = checked - p.id
                            // A tick beyond the limit is ignored.
                            checked.size < limit -> checked = checked + p.id
                        }
                    },
                    onTick = null,
                )
            }
        }
        if (multi) NbButton(T("确定"), { onPick(checked) }, Modifier.fillMaxWidth(), enabled = checked.isNotEmpty())
    }
    if (askDiscard) {
        NbAlertDialog(
            onDismiss = { askDiscard = false },
            title = { Text(T("放弃这次的选择？")) },
            text = { Text(T("刚才勾选的变化不会保存。")) },
            confirm = { NbButton(T("放弃"), { askDiscard = false; onDismiss() }, kind = BtnKind.Danger) },
            dismiss = { NbButton(T("取消"), { askDiscard = false }, kind = BtnKind.Secondary) },
        )
    }
}
