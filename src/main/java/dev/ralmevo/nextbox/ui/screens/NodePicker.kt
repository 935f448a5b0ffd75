/*
 * Full-page node chooser: a search field over the given nodes and one row per node. With multi
 * off a tap picks that node at once; with multi on the rows tick up to limit nodes and a button
 * hands them over. Leaving with changed ticks asks first whether to give them up.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.SelectTick
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.flagged
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType

/** Picks one node, or with [multi] up to [limit] nodes, out of [nodes]; [onPick] gets their ids. */
@Composable
fun NodePicker(
    nodes: List<Profile>,
    title: String,
    preselected: List<Long> = emptyList(),
    multi: Boolean = false,
    limit: Int = Int.MAX_VALUE,
    onDismiss: () -> Unit,
    onPick: (List<Long>) -> Unit,
) {
    val c = Nb.c
    var query by remember { mutableStateOf("") }
    var picked by remember { mutableStateOf(preselected) }
    var askDiscard by remember { mutableStateOf(false) }
    // Ticks that differ from what came in are only dropped after a confirm.
    val leave = { if (multi && picked.toSet() != preselected.toSet()) askDiscard = true else onDismiss() }
    val shown = nodes.filter { query.isBlank() || it.name.contains(query.trim(), ignoreCase = true) }
    FullPage(title, leave) {
        NbField(
            query, { query = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            placeholder = { Text(T("搜索节点")) }, singleLine = true,
        )
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(bottom = 16.dp)) {
            items(shown, key = { it.id }) { p ->
                val on = p.id in picked
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 52.dp).clickable {
                        // A single pick leaves at once; a multi pick ticks within the limit.
                        if (!multi) onPick(listOf(p.id))
                        else if (on) picked = picked - p.id
                        else if (picked.size < limit) picked = picked + p.id
                    }.padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(flagged(p.name, p.region), Modifier.weight(1f), color = c.text, maxLines = 1, overflow = TextOverflow.Ellipsis, style = NbType.body)
                    SelectTick(on, on)
                }
            }
        }
        if (multi) {
            Box(Modifier.padding(16.dp)) {
                NbButton(T("确定（%d）", picked.size), { onPick(picked) }, Modifier.fillMaxWidth(), enabled = picked.isNotEmpty())
            }
        }
    }
    if (askDiscard) {
        NbAlertDialog(
            { askDiscard = false },
            { NbButton(T("放弃"), { askDiscard = false; onDismiss() }, kind = BtnKind.Danger) },
            { NbButton(T("继续选择"), { askDiscard = false }, kind = BtnKind.Secondary) },
            { Text(T("放弃这次的选择？")) },
            { Text(T("刚才勾选的变化不会保存。")) },
        )
    }
}
