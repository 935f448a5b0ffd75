/*
 * Builds the per-app routing screen from three Prefs flows (route scope, per-app mode and the
 * selected package set), which PerAppScreen collects as state and folds into one index from 0 to
 * 2. That index, the colors and the set are handed to the top bar and the body, which choose the
 * explanatory text, the selection counter, the app chooser and the preset card. User choices go
 * back through callbacks: applyRouteModeIndex maps a segment index onto the scope and mode prefs,
 * and the set writers replace the whole per-app list. PerAppScreen also installs a disposable
 * effect keyed on a constant, which reloads a running Box when disposed.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.GlassScreen
import dev.ralmevo.nextbox.ui.Motion
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.Segmented
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType

/**
 * Entry composable. Each pref flow is collected as state, so a change to any of the three prefs
 * re-runs this function with a fresh index.
 */
@Composable
fun PerAppScreen(onBack: () -> Unit) {
    val c = Nb.c
    val routeScope by Prefs.routeScope.collectAsState()
    val perAppMode by Prefs.perAppMode.collectAsState()
    // The set is the whole stored selection; it is read or passed on here, never changed in place.
    val perAppList by Prefs.perAppList.collectAsState()
    // Keying on Unit means the effect is started once when the screen enters and disposed only
    // when it leaves, not on every state change; disposing asks Box to reload if it is running.
    DisposableEffect(Unit) { onDispose { Box.reloadIfRunning() } }
    // 0 = all apps, 1 = only the selected apps, 2 = all apps except the selected ones
    val index = if (routeScope == "apps") if (perAppMode == "exclude") 2 else 1 else 0
    GlassScreen({
        TopBar(
            T("代理范围"),
            leading = { BarIcon(NbIcons.back, T("返回"), onBack) },
            actions = {
                // The counter shows the size of the current set, e.g. a set of 3 packages formats
                // as the selected-count text with 3; it is hidden in "all apps" mode (index 0).
                if (index != 0) {
                    Text(T("已选 %d 个", perAppList.size), Modifier.padding(end = 4.dp), color = c.muted, style = NbType.small)
                }
                PackageClipActions(perAppList) { Prefs.setPerAppList(it.toSet()) }
            },
        )
    }) { pad ->
        // The chooser always shows the current set, whatever the mode; index != 0 is passed as
        // enabled, so in "all apps" mode the rows are dimmed. Its top padding is the bar's plus 4.
        AppChooser(
            perAppList, { Prefs.setPerAppList(it) },
            topPadding = pad.calculateTopPadding() + 4.dp, showBulkActions = false, enabled = index != 0,
        ) {
            // Two lazy-list items with stable keys "mode" and "presets"; the keys let the list keep
            // each item's state when the other changes.
            item("mode") {
                Column(Modifier.padding(bottom = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The three option labels follow the index order, so segment position equals
                    // index.
                    Segmented(listOf(T("所有应用"), T("只代理选中的"), T("排除选中的")), index, { applyRouteModeIndex(it) })
                    // Text choice: 0 gives the all-apps text, 2 the exclude text, and any other
                    // value (in practice 1) the only-selected text.
                    Text(
                        if (index == 0) T("所有应用经过 VPN，按路由模式和分流规则决定出口。下方已选的应用会保留，切换范围后生效。")
                        else if (index == 2) T("选中的应用直接联网，其余应用（包括以后安装的）经过 VPN。适合排除银行、支付类应用。")
                        else T("只有选中的应用经过 VPN，其他应用直接联网。"),
                        Modifier.padding(horizontal = 4.dp),
                        color = c.muted, style = NbType.small,
                    )
                }
            }
            // The preset card is only visible in exclude mode (index 2); switching modes animates
            // it in with reveal and out with conceal.
            item("presets") {
                AnimatedVisibility(index == 2, enter = Motion.reveal(), exit = Motion.conceal()) {
                    AppPresetCard(perAppList) { Prefs.setPerAppList(it) }
                }
            }
        }
    }
}

/**
 * Inverse of the index in PerAppScreen: 0 writes scope "global" and leaves the stored mode as it
 * was, so the old per-app mode comes back when the scope is switched back; 1 writes "apps" plus
 * "include", and any other value "apps" plus "exclude".
 */
private fun applyRouteModeIndex(i: Int) {
    when (i) {
        0 -> Prefs.setRouteScope("global")
        1 -> { Prefs.setRouteScope("apps"); Prefs.setPerAppMode("include") }
        else -> { Prefs.setRouteScope("apps"); Prefs.setPerAppMode("exclude") }
    }
}
