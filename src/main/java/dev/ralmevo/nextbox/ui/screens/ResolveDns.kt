/*
 * Describes the three DNS resolution modes, "smart", "remote" and "direct", with a localized
 * label, a short name, a one-line hint and a longer description. Any string that is neither
 * "remote" nor "direct" is treated as "smart" in every text lookup.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.RadioTitle
import dev.ralmevo.nextbox.ui.Segmented
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbColors
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object ResolveDns {
    /**
     * Order must match labels(): values[i] is described by labels()[i].
     */
    val values = listOf("smart", "remote", "direct")

    /**
     * Long description; "smart" and any unknown value share the default text.
     */
    fun desc(str: String): String = when (str) {
        "direct" -> T("用直连 DNS 解析，能认出国内 CDN 网站；但被封锁的网站可能拿到错误的地址，导致打不开。")
        "remote" -> T("用远程 DNS 经代理解析，不会被污染；部分国内 CDN 网站可能被当成境外而走代理。")
        else -> T("先用直连 DNS 解析，结果是国内地址就直接用，连到离你最近的节点；不是国内地址（境外网站或被污染的结果）就改用远程 DNS 经代理解析。")
    }

    /**
     * One-line hint; same fallback to the smart text for unknown values.
     */
    fun hint(str: String): String = when (str) {
        "direct" -> T("能认出国内 CDN，被封锁的网站可能解析出错")
        "remote" -> T("经代理用远程 DNS 解析，不会被污染")
        else -> T("先问直连 DNS，是国内地址就用它，否则改用远程 DNS")
    }

    fun label(str: String): String {
        val list = labels()
        // An unknown value gives index -1, which is clamped to 0 and so returns the smart label.
        val index = values.indexOf(str)
        return list[if (index < 0) 0 else index]
    }

    /**
     * The list is rebuilt and T is run again on every call rather than cached.
     */
    fun labels(): List<String> = listOf(T("智能解析"), T("接管 DNS 解析"), T("直连 DNS 解析"))

    /**
     * Short name; unknown values again fall back to the smart text.
     */
    fun short_(str: String): String = when (str) {
        "direct" -> T("直连 DNS")
        "remote" -> T("接管 DNS")
        else -> T("智能解析")
    }
}

/*
 * Draws the setting that picks how sites get resolved when they bypass the proxy lists, in two
 * forms: a chip that opens a sheet of choices, and an inline picker with a description. Both save
 * through Repo.updateSettings with a one-entry map under the key bypassResolve. Small top-level
 * helpers do the switching and saving. Choosing "direct" never saves at once: it first raises a
 * warning flag, and only a confirm action saves it.
 */

/**
 * Shows the short name of value and a chevron in an accent-tinted row. A tap raises the expanded
 * flag, and while that flag is true ResolveDnsSheet is drawn after the row.
 */
@Composable
fun ResolveDnsChip(value: String, modifier: Modifier = Modifier) {
    val colors = Nb.c
    // The flag starts false; both the click lambda and the dismiss lambda write to it.
    val expanded = remember { mutableStateOf(false) }
    // The click lambda only sets expanded to true. Closing is left to the sheet's onDismiss
    // lambda below.
    Row(
        modifier.height(28.dp).clip(RoundedCornerShape(14.dp)).background(colors.accentSoft)
            .clickable { setChipOpened(expanded, true) }.padding(start = 10.dp, end = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(ResolveDns.short_(value), color = colors.accentInk, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
        Icon(NbIcons.chevron, null, Modifier.padding(start = 2.dp).size(14.dp).rotate(90f), tint = colors.accentInk)
    }
    if (expanded.value) {
        ResolveDnsSheet(value) { setChipOpened(expanded, false) }
    }
}

/**
 * Inline form of the setting: a fixed title, then the picker with a segmented control, then
 * ResolveDns.desc(value) as muted small text.
 */
@Composable
fun ResolveDnsChoice(value: String) {
    val colors = Nb.c
    Text(T("\u89e3\u6790\u65b9\u5f0f"), color = colors.text, style = NbType.bodyBold.copy(fontSize = 14.sp))
    ResolveDnsPicker(value) { selected, onSelect ->
        Segmented(ResolveDns.labels(), selected, onSelect, Modifier.padding(top = 8.dp), 38.dp)
    }
    Text(ResolveDns.desc(value), Modifier.padding(top = 6.dp), color = colors.muted, style = NbType.small)
}

/**
 * Works out a selected index and a select callback, hands both to content, and adds a confirm
 * dialog while the warning flag is true.
 */
@Composable
private fun ResolveDnsPicker(value: String, content: @Composable (Int, (Int) -> Unit) -> Unit) {
    val scope = rememberCoroutineScope()
    val warning = remember { mutableStateOf(false) }
    // A value missing from ResolveDns.values gives -1, which falls back to index 0. So an
    // unknown stored mode shows the first option as selected.
    val indexOf = ResolveDns.values.indexOf(value)
    val selected = if (indexOf < 0) 0 else indexOf
    content(selected) { index -> pickerSelectBody(value, warning, scope, index) }
    if (warning.value) {
        // The confirm button clears the warning and saves direct. The dismiss button only
        // clears it, so cancelling saves nothing.
        NbAlertDialog(
            { setPickerOpen(warning, false) },
            { pickerKeepBody(scope, warning) },
            { pickerCancelBody(warning) },
            { Text(T("改用直连 DNS 解析？")) },
            { Text(T("直连 DNS 可能把被封锁的网站解析成错误的地址，表现为已连接却打不开网页（已知的境外网站不受影响）。只在国内网站被误判走代理、又确实需要直连时使用。")) },
        )
    }
}

// Picking direct resolution asks for confirmation first; any other new choice is saved at once.
private fun pickerSelectBody(current: String, warning: MutableState<Boolean>, scope: CoroutineScope, index: Int) {
    // index comes from the content lambda and must lie within ResolveDns.values, or this lookup
    // throws.
    val picked = ResolveDns.values[index]
    val unchanged = picked == current
    // Picking the mode that is already current does nothing, so no save is launched.
    if (unchanged) return
    if (picked == "direct") setPickerOpen(warning, true) else scope.launch {
        // The saved map holds one entry, bypassResolve, and no other key.
        Repo.updateSettings(JsonObject(mapOf("bypassResolve" to JsonPrimitive(picked))))
    }
}

/**
 * Confirm button of the picker dialog, with a fixed label and the Danger style.
 */
@Composable
private fun pickerKeepBody(scope: CoroutineScope, warning: MutableState<Boolean>) {
    NbButton(T("\u4ecd\u7136\u4f7f\u7528"), {
        setPickerOpen(warning, false)
        scope.launch { Repo.updateSettings(JsonObject(mapOf("bypassResolve" to JsonPrimitive("direct")))) }
    }, kind = BtnKind.Danger)
}

/**
 * Cancel button of the picker dialog. It only clears the warning, leaving the stored mode as it
 * was.
 */
@Composable
private fun pickerCancelBody(warning: MutableState<Boolean>) {
    NbButton(T("\u53d6\u6d88"), { setPickerOpen(warning, false) }, kind = BtnKind.Secondary)
}

/**
 * Makes a scope and a warning flag of its own, separate from the picker's. It passes them,
 * together with value and onDismiss, into the sheet body.
 */
@Composable
private fun ResolveDnsSheet(value: String, onDismiss: () -> Unit) {
    val colors = Nb.c
    val scope = rememberCoroutineScope()
    val warning = remember { mutableStateOf(false) }
    NbSheet(onDismiss) { resolveSheetBodyImpl(colors, value, scope, onDismiss, warning) }
}

/**
 * Lists every mode as a tappable bordered row with its label, description and badge. Below the
 * rows it shows either the direct warning with keep and cancel buttons, or a single finish button
 * that calls onDone.
 */
@Composable
private fun resolveSheetBodyImpl(colors: NbColors, value: String, scope: CoroutineScope, onDone: () -> Unit, warning: MutableState<Boolean>) {
    Text(T("\u7ed5\u8fc7\u4e2d\u56fd\u5927\u9646 \u00b7 \u89e3\u6790\u65b9\u5f0f"), color = colors.text, style = NbType.bodyBold.copy(fontSize = 17.sp))
    Text(T("\u53ea\u5f71\u54cd\u65e2\u4e0d\u5728\u56fd\u5185\u7f51\u7ad9\u540d\u5355\u3001\u4e5f\u4e0d\u5728\u5883\u5916\u7f51\u7ad9\u540d\u5355\u91cc\u7684\u7f51\u7ad9"), Modifier.padding(top = 2.dp, bottom = 12.dp), color = colors.muted, style = NbType.small)
    // While the warning is shown, the pending direct choice is drawn as selected.
    val shownValue = if (warning.value) "direct" else value
    for (option in ResolveDns.values) {
        val selected = shownValue == option
        // A selected row gets the accentStrong border and accentSoft fill. Every other row
        // gets the line border and a transparent fill.
        val shape = RoundedCornerShape(14.dp)
        Box(
            Modifier.fillMaxWidth().padding(bottom = 8.dp).clip(shape)
                .border(1.5.dp, if (selected) colors.accentStrong else colors.line, shape)
                .background(if (selected) colors.accentSoft else Color.Transparent)
                .clickable { radioClickBody(option, value, warning, scope, onDone) }
                .padding(horizontal = 14.dp, vertical = 12.dp),
        ) {
            val dns = ResolveDns
            // The label is looked up by position, so labels() must match values index for index.
            RadioTitle(selected, dns.labels()[dns.values.indexOf(option)], dns.desc(option)) { recommendedBadgeBody(option, colors) }
        }
    }
    if (warning.value) {
        Text(
            T("\u88ab\u5c01\u9501\u7684\u7f51\u7ad9\u53ef\u80fd\u62ff\u5230\u9519\u8bef\u7684\u5730\u5740\uff0c\u8868\u73b0\u4e3a\u5df2\u8fde\u63a5\u5374\u6253\u4e0d\u5f00\u7f51\u9875\u3002\u53ea\u6709\u56fd\u5185\u7f51\u7ad9\u88ab\u8bef\u5224\u8d70\u4ee3\u7406\u3001\u53c8\u786e\u5b9e\u9700\u8981\u76f4\u8fde\u65f6\u518d\u7528\u3002"),
            Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(colors.mid.copy(alpha = 0.14f)).padding(12.dp),
            color = colors.text, style = NbType.small.copy(fontSize = 13.sp),
        )
        // Keep saves direct through sheetSave, which also calls onDone and so closes the sheet.
        NbButton(T("\u4ecd\u7136\u4f7f\u7528\u76f4\u8fde"), { sheetSave(scope, onDone, "direct") }, Modifier.fillMaxWidth().padding(top = 12.dp))
        // Cancel only clears the warning. The rows then show value again, because shownValue
        // follows the flag.
        NbButton(T("\u53d6\u6d88"), { setSheetWarningOpen(warning, false) }, Modifier.fillMaxWidth().padding(top = 8.dp), BtnKind.Secondary)
    } else {
        // With no warning showing, this button only calls onDone. Rows save their own choice
        // when tapped.
        NbButton(T("\u5b8c\u6210"), onDone, Modifier.fillMaxWidth(), BtnKind.Secondary)
    }
}

// Choosing direct from another mode shows the warning; another new mode is saved and the sheet closes.
private fun radioClickBody(option: String, current: String, warning: MutableState<Boolean>, scope: CoroutineScope, onDone: () -> Unit) {
    // Example: current "remote" and a tap on "direct" raises the warning. Current "direct" and a
    // tap on "remote" saves remote and closes the sheet. A tap on the current mode only clears the
    // warning.
    if (option == "direct" && current != "direct") {
        setSheetWarningOpen(warning, true)
    } else if (option != current) {
        sheetSave(scope, onDone, option)
    } else {
        setSheetWarningOpen(warning, false)
    }
}

/**
 * Only the "remote" option gets the badge with its fixed text. Every other option takes the empty
 * branch.
 */
@Composable
private fun recommendedBadgeBody(option: String, colors: NbColors) {
    if (option == "remote") {
        Text(
            T("\u63a8\u8350"),
            Modifier.padding(start = 6.dp).clip(RoundedCornerShape(6.dp)).background(colors.accentSoft).padding(horizontal = 6.dp, vertical = 1.dp),
            color = colors.accentInk, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * onDone runs as soon as launch returns, not after updateSettings, so the sheet can close before
 * the save ends.
 */
private fun sheetSave(scope: CoroutineScope, onDone: () -> Unit, value: String) {
    scope.launch {
        Repo.updateSettings(JsonObject(mapOf("bypassResolve" to JsonPrimitive(value))))
    }
    onDone()
}

/**
 * These three setters make the same write. Each serves one flag: the chip's expanded flag, the
 * picker's warning and the sheet's warning.
 */
private fun setChipOpened(mutableState: MutableState<Boolean>, state: Boolean) {
    mutableState.value = state
}

private fun setPickerOpen(mutableState: MutableState<Boolean>, state: Boolean) {
    mutableState.value = state
}

private fun setSheetWarningOpen(mutableState: MutableState<Boolean>, state: Boolean) {
    mutableState.value = state
}
