/*
 * Full-page pickers drawn over the screen that opens them: FullPage is the frame (a top bar with
 * back and a content column), RegionPicker ticks region codes found by name, code or initials,
 * and AppsPicker ticks installed apps through AppChooser. Both pickers hand back the whole new
 * set at once.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.SelectTick
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType

/** A page over the whole window: [title] with a back icon, then [content]; back calls [onBack]. */
@Composable
fun FullPage(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Dialog(onBack, DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        Column(Modifier.fillMaxSize().background(Nb.c.bg).statusBarsPadding()) {
            TopBar(title, leading = { BarIcon(NbIcons.back, T("返回"), onBack) })
            content()
        }
    }
}

/** Ticks region codes; [onChange] gets the new set when done. */
@Composable
fun RegionPicker(selected: Set<String>, onChange: (Set<String>) -> Unit, onDismiss: () -> Unit) {
    val c = Nb.c
    var query by remember { mutableStateOf("") }
    var picked by remember { mutableStateOf(selected) }
    FullPage(T("选择地区"), onDismiss) {
        NbField(
            query, { query = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            placeholder = { Text(T("搜索名称、代码或简拼，例如 rb")) }, singleLine = true,
        )
        LazyColumn(Modifier.weight(1f)) {
            items(Regions.search(query), key = { it.code }) { r ->
                val on = r.code in picked
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 52.dp)
                        .clickable { picked = if (on) picked - r.code else picked + r.code }
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(r.name, Modifier.weight(1f), color = c.text, style = NbType.body)
                    Text(r.code.uppercase(), Modifier.padding(end = 12.dp), color = c.muted, style = NbType.small)
                    SelectTick(on, on)
                }
            }
        }
        Box(Modifier.padding(16.dp)) { NbButton(T("完成"), { onChange(picked) }, Modifier.fillMaxWidth()) }
    }
}

/** Ticks installed apps out of [apps]; [onPick] gets the new package set when done. */
@Composable
internal fun AppsPicker(apps: List<AppItem>, selected: Set<String>, onPick: (Set<String>) -> Unit, onClose: () -> Unit) {
    var picked by remember { mutableStateOf(selected) }
    FullPage(T("选择应用"), onClose) {
        AppChooser(picked, { picked = it }, Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 16.dp))
        Box(Modifier.padding(16.dp)) { NbButton(T("完成"), { onPick(picked) }, Modifier.fillMaxWidth()) }
    }
}
