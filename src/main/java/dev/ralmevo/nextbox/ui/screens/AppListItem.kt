/*
 * Renders the app entry at index inside a card with animated item placement. It resolves the
 * display label from the package name and passes the shared most value to the row, so the bars in
 * all cards use one scale.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.bg.AppTraffic
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.theme.NbColors

// One card of the per-app traffic list.
@Composable
fun LazyItemScope.AppListItem(
    items: List<AppTraffic.Use>,
    onPick: (String) -> Unit,
    c: NbColors,
    most: Long,
    index: Int,
) {
    val u = items[index]
    val label = rememberAppLabel(u.pkg)
    NbCard(Modifier.animateItem(), padding = PaddingValues(horizontal = 12.dp, vertical = 10.dp), radius = 16.dp) {
        AppRowContent(
            u = u,
            onPick = onPick,
            c = c,
            label = label,
            most = most,
        )
    }
}
