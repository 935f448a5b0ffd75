/*
 * Holds picked keys as Compose state, so readers recompose on every change.
 *
 * Provides the composable pieces of a multi-select mode: a per-item tick that animates in and out,
 * two bar variants that show the selected count with a select-all toggle, page actions and an exit
 * control, and a helper that ends the mode when the count reaches zero. A page gets one Selection
 * from rememberSelection, which keeps the same instance across recompositions, and passes its
 * count to LeaveWhenEmpty and to the bars. The bars hold no selection state of their own. The
 * count, allSelected and both callbacks all come from the caller, so the toggle label is only as
 * accurate as the allSelected value passed in.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.ui.theme.Nb

/**
 * Multi-select for a list. Owns the selection `Set<K>` itself; `null` means
 * selection mode is off.
 */
class Selection<K> {
    var picked by mutableStateOf<Set<K>?>(null)
    val active get() = picked != null
    val count get() = picked?.size ?: 0
    fun has(key: K) = picked?.contains(key) == true
    /**
     * An empty key list never counts as all picked.
     */
    fun all(keys: List<K>) = keys.isNotEmpty() && picked?.containsAll(keys) == true
    fun start(first: K? = null) { picked = if (first != null) setOf(first) else emptySet() }
    fun stop() { picked = null }
    /**
     * Does nothing while selection mode is off.
     */
    fun toggle(key: K) { val s = picked ?: return; picked = if (key in s) s - key else s + key }
    /**
     * If every key is already picked, clears to empty; otherwise picks exactly these, turning
     * selection on.
     */
    fun toggleAll(keys: List<K>) { picked = if (keys.isNotEmpty() && picked?.containsAll(keys) == true) emptySet() else keys.toSet() }
}

/** Leaves selection mode once nothing is selected any more. */
@Composable
internal fun <K> LeaveWhenEmpty(selection: Selection<K>, size: Int) {
    // The effect restarts only when size changes, so stop runs once per change to zero rather than
    // on every recomposition. It also runs on first composition, so a size of 0 at that point ends
    // selection mode immediately.
    LaunchedEffect(size) {
        if (size == 0) selection.stop()
    }
}

/**
 * A selection tick that slides in while [selected] is true. Checked is a filled accent circle with a
 * check; unchecked is a hollow muted ring.
 */
@Composable
internal fun SelectTick(selected: Boolean, checked: Boolean, modifier: Modifier = Modifier) {
    val colors = Nb.c
    // Expanding from and shrinking toward Alignment.Start makes the tick grow sideways and push
    // the rest of the row to the right while it appears, instead of overlapping it.
    AnimatedVisibility(
        visible = selected,
        enter = fadeIn() + expandHorizontally(expandFrom = Alignment.Start),
        exit = fadeOut() + shrinkHorizontally(shrinkTowards = Alignment.Start),
    ) {
        // The caller's modifier comes first, so the fixed end padding, 22dp size, clip and border
        // are applied after anything the caller passed. Clip comes before background so the accent
        // fill is drawn as a circle.
        Box(
            modifier = modifier
                .padding(end = 12.dp)
                .size(22.dp)
                .clip(CircleShape)
                .background(if (checked) colors.accentStrong else Color.Transparent)
                .border(1.5.dp, if (checked) colors.accentStrong else colors.muted, CircleShape)
                ,
            contentAlignment = Alignment.Center,
        ) {
            if (checked) {
                // Color.Unspecified leaves the icon's own colours as they are instead of tinting
                // it.
                Icon(
                    NbIcons.check,
                    contentDescription = T("已选中"),
                    modifier = Modifier.size(14.dp),
                    tint = Color.Unspecified,
                )
            }
        }
    }
}

/**
 * The selection bar shown while multi-selecting: "已选 N 个" + 全选/取消全选 + the page's [actions] +
 * a close exit button.
 */
@Composable
internal fun SelectionBar(
    count: Int,
    allSelected: Boolean,
    onSelectAll: () -> Unit,
    onExit: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val colors = Nb.c
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(colors.accentSoft)
            .padding(start = 12.dp, top = 4.dp, end = 4.dp, bottom = 4.dp)
            ,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The count is passed to T alongside a format pattern, so a count of 3 fills the %d slot
        // with 3.
        Text(T("已选 %d 个", count), color = colors.accentInk, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(8.dp))
        Text(
            T(if (allSelected) "取消全选" else "全选"),
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .clickable(onClick = onSelectAll)
                .padding(horizontal = 8.dp, vertical = 6.dp),
            color = colors.accentInk,
            fontSize = 13.sp,
        )
        // The weighted spacer takes all leftover width, which pushes the page actions and the exit
        // icon to the end of the row.
        Spacer(Modifier.weight(1f))
        // The actions run in this Row's RowScope, so page actions can use weight or align.
        actions()
        BarIcon(NbIcons.close, T("退出多选"), onExit)
    }
}

/**
 * The selection-mode replacement for [TopBar]: "已选 N 个" + 全选/取消全选 + a close X. The current
 * scope's actions are passed in (rendered in order, before the select-all control).
 */
@Composable
internal fun SelectionTopBar(
    count: Int,
    allSelected: Boolean,
    onSelectAll: () -> Unit,
    onExit: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val colors = Nb.c
    // Unlike SelectionBar, the exit control sits in the navigation slot at the start, and the
    // select-all toggle follows the page actions at the end.
    TopBar(
        title = T("已选 %d 个", count),
        leading = { BarIcon(NbIcons.close, T("退出多选"), onExit) },
        actions = {
            actions()
            Text(
                T(if (allSelected) "取消全选" else "全选"),
                modifier = Modifier
                    .padding(end = 8.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = onSelectAll)
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                color = colors.accentInk,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        },
    )
}

/** Creates a [Selection] for the current page identified by keys of type [K]. */
@Composable
internal fun <K> rememberSelection(): Selection<K> = remember { Selection<K>() }
