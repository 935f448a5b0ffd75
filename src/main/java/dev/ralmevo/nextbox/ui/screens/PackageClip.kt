/*
 * Compose toolbar actions that move package names between the current selection and the system
 * clipboard. Import parses the clip with packageNames, then loads installed apps in a coroutine
 * and stores the names with their installed count in pasted. A non-null pasted value shows the
 * dialog, and both of its buttons clear it before calling onSelect.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.ClipData
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import dev.ralmevo.nextbox.App
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.T
import kotlinx.coroutines.launch

/**
 * Needs a letter first and at least one dot segment: "com.example" matches, while "example" and
 * "1com.x" do not.
 */
private val packageLike = Regex("^[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z0-9_]+)+$")

/** 剪贴板操作：复制已选（包名按行） / 从剪贴板导入（替换或添加）。 */
@Composable
fun RowScope.PackageClipActions(selected: Set<String>, onSelect: (Collection<String>) -> Unit) {
    val ctx = LocalContext.current
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    // Holds the parsed names and how many of them are installed; null means the dialog is closed.
    var pasted by remember { mutableStateOf<Pair<List<String>, Int>?>(null) }

    BarIcon(NbIcons.copy, T("复制包名"), {
        if (selected.isEmpty()) {
            toast(T("还没有选中的应用"))
        } else {
            // Sorting makes the copied text independent of the set's iteration order.
            App.clipboard.setPrimaryClip(ClipData.newPlainText("packages", selected.sorted().joinToString("\n")))
            toast.ok(T("已复制 %d 个包名", selected.size))
        }
    })

    BarIcon(NbIcons.clipboard, T("从剪贴板导入"), {
        // An empty or missing clip becomes an empty string, which yields no names and the error
        // toast.
        val text = App.clipboard.primaryClip?.takeIf { it.itemCount > 0 }
            ?.getItemAt(0)?.coerceToText(ctx)?.toString().orEmpty()
        val names = packageNames(text)
        if (names.isEmpty()) {
            toast.error(T("剪贴板里没有应用包名"))
        } else {
            scope.launch {
                // Count how many of the pasted packages are installed on this device
                val installed = InstalledApps.load(ctx).map { it.pkg }.toSet()
                // Set only after loading finishes, so the dialog waits for the installed list.
                pasted = names to names.count { it in installed }
            }
        }
    })

    pasted?.let { (names, installedCount) ->
        NbAlertDialog(
            { pasted = null },
            {
                // Only new names are counted: selected {a.b} plus pasted [a.b, c.d] reports 1.
                NbButton(T("添加到已选"), { pasted = null; onSelect(selected + names); toast.ok(T("已添加 %d 个", names.count { it !in selected })) })
            },
            {
                NbButton(T("替换已选"), { pasted = null; onSelect(names.toSet()); toast.ok(T("已替换为 %d 个", names.size)) }, kind = BtnKind.Secondary)
            },
            { Text(T("从剪贴板导入")) },
            {
                Text(
                    if (installedCount == names.size) T("识别到 %d 个包名，本机都已安装。", names.size)
                    else T(
                        "识别到 %d 个包名，本机已安装 %d 个，另有 %d 个未安装（会保留，装上后生效）。",
                        names.size, installedCount, names.size - installedCount,
                    ),
                )
            },
        )
    }
}

/**
 * Empty pieces fail the pattern, and distinct keeps the first occurrence, so "a.b, a.b;c" gives
 * [a.b].
 */
fun packageNames(text: String): List<String> =
    text.split('\n', '\r', ',', '，', ';', '；', ' ', '\t')
        .map { it.trim() }
        .filter { packageLike.matches(it) }
        .distinct()
