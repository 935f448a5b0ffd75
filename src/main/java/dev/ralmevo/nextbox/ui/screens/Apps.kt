/*
 * Renders a searchable multi-select list of apps and resolves an app's display label for
 * composables. AppChooser loads the app list once per context, merges in selected packages missing
 * from that list, then filters and sorts the result on every recomposition. Each checkbox and bulk
 * action reports a new set through onChange and never changes selection itself, so the caller must
 * feed that set back as selected. rememberAppLabel shows a cached label at once and falls back to
 * a background lookup only when the cache misses.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.ui.Chip
import dev.ralmevo.nextbox.ui.LocalBottomInset
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.NbTextButton
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Multi-app chooser: a search field, a 显示系统应用 chip, optional bulk actions
 * (反选/全选/清空) and a checkbox row per app, all in one LazyColumn.
 */
@Composable
fun AppChooser(
    selected: Set<String>,
    onChange: (Set<String>) -> Unit,
    modifier: Modifier = Modifier,
    topPadding: Dp = 0.dp,
    /** Show the 反选/全选/清空 buttons once the app list is loaded. */
    showBulkActions: Boolean = true,
    /** Replaces the default padding (16dp sides, [topPadding] on top, bottom inset + 24dp). */
    contentPadding: PaddingValues? = null,
    enabled: Boolean = true,
    /** Extra controls placed at the end of the chip row. */
    actions: @Composable RowScope.() -> Unit = {},
    /** Items emitted before the search field. */
    header: LazyListScope.() -> Unit = {},
) {
    val c = Nb.c
    val ctx = LocalContext.current
    var apps by remember { mutableStateOf<List<AppItem>?>(null) }
    var query by remember { mutableStateOf("") }
    // System apps hidden by default.
    var systemOn by remember { mutableStateOf(false) }
    // Keyed on ctx, so the load runs again only if the context changes; until it returns, apps
    // stays null, which shows the loading item and hides the bulk actions.
    LaunchedEffect(ctx) { apps = InstalledApps.load(ctx) }
    // Copying the delegated state into a local val lets the null checks below smart-cast and keeps
    // one snapshot for the whole pass.
    val src = apps
    val q = query.trim().lowercase()
    val installedById = (src ?: emptyList()).associateBy { it.pkg }
    // Selected packages that aren't installed still get a row, labelled by package name.
    val extra = selected
        .filter { !installedById.containsKey(it) }
        .map { pkg -> AppItem(pkg, pkg, false, null) }
    val rows = (extra + (src ?: emptyList()))
        .filter { systemOn || !it.system || it.pkg in selected }
        .filter { q.isEmpty() || it.label.lowercase().contains(q) || it.pkg.contains(q) }
        // Selected apps pinned to the top.
        .sortedBy { if (it.pkg in selected) 0 else 1 }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = contentPadding ?: PaddingValues(
            start = 16.dp,
            top = topPadding,
            end = 16.dp,
            bottom = LocalBottomInset.current + 24.dp,
        ),
    ) {
        header()
        // A fixed key keeps this item, and the search field inside it, the same item across
        // recompositions while rows change below it.
        item(key = "tools") {
            Column(
                modifier = Modifier.padding(bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                NbField(
                    query,
                    { query = it },
                    Modifier.fillMaxWidth(),
                    placeholder = { Text(T("搜索…")) },
                    leadingIcon = { Icon(NbIcons.search, null, tint = c.muted) },
                    singleLine = true,
                    shape = RoundedCornerShape(22.dp),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Chip(T("显示系统应用"), systemOn, { systemOn = !systemOn })
                    Spacer(Modifier.weight(1f))
                    actions()
                    if (showBulkActions && src != null) {
                        // Bulk actions touch only rows passing the current filters. With selected
                        // {a,b} and visible {b,c}: 反选 gives {a,c}, 全选 gives {a,b,c}, 清空 gives {a}.
                        val visible = rows.map { it.pkg }.toSet()
                        NbTextButton(T("反选"), { onChange((selected - visible) + (visible - selected)) })
                        NbTextButton(T("全选"), { onChange(selected + visible) })
                        NbTextButton(T("清空"), { onChange(selected - visible) })
                    }
                }
            }
        }
        // Ends the list builder early, so during loading only header, the tools item and the
        // spinner are emitted.
        if (src == null) {
            item(key = "loading") {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(48.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = c.accent)
                }
            }
            return@LazyColumn
        }
        items(rows, key = { it.pkg }) { a ->
            val checked = a.pkg in selected
            // Keys include checked and selected, so the lambda is rebuilt whenever the selection
            // changes; otherwise it would hold an old set and undo other changes.
            val toggle = remember(onChange, checked, selected, a) {
                { onChange(if (checked) selected - a.pkg else selected + a.pkg) }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 60.dp)
                    .alpha(if (enabled) 1f else 0.45f)
                    .clip(RoundedCornerShape(14.dp))
                    .clickable(enabled = enabled, onClick = toggle)
                    .padding(horizontal = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(a.pkg, listOf(a), 36.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        a.label,
                        color = c.text,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = NbType.body,
                    )
                    // An uninstalled row's label is its package, so this line adds the 未安装 marker
                    // to tell it apart.
                    Text(
                        if (!installedById.containsKey(a.pkg)) "${T("未安装")} · ${a.pkg}" else a.pkg,
                        color = c.muted,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = NbType.small,
                    )
                }
                // The new checked value is ignored and toggle is used instead, so the checkbox and
                // a row tap take the same path.
                Checkbox(
                    checked = checked,
                    onCheckedChange = { toggle() },
                    enabled = enabled,
                    colors = CheckboxDefaults.colors(checkedColor = c.accentStrong),
                )
            }
        }
    }
}

/** The app's label: the cached one right away, else loaded off the main thread. */
@Composable
fun rememberAppLabel(pkg: String): String {
    val ctx = LocalContext.current
    // Read synchronously on every recomposition; a cache hit becomes the initial state and no load
    // is started.
    val cached = InstalledApps.labelNow(pkg)
    // Keyed on pkg, so a new package restarts the producer, seeded with that package's cached
    // value.
    val label by produceState(cached, pkg) {
        // Loads only on a cache miss; an empty pkg never triggers a lookup.
        if (value == null && pkg.isNotEmpty()) {
            value = withContext(Dispatchers.IO) { InstalledApps.label(ctx, pkg) }
        }
    }
    // While loading, or when the lookup yields null, the package name is shown; an empty pkg shows
    // 未识别应用.
    return label ?: if (pkg.isEmpty()) T("未识别应用") else pkg
}
