/*
 * Supplies the sort-direction logic shared by list screens. The direction strings "", "asc" and
 * "desc" cycle through next or nextHighFirst and map to an icon and a translated label. They also
 * drive bySpeed and byLatency, which reorder a list by a numeric key read through a function.
 * keyLabel maps key names to labels. The object holds no state, so every method depends only on
 * its arguments.
 *
 * SortChip draws one sort chip: a clickable, rounded row 36 high. While a direction is active, its
 * background turns accent-soft and its icon and text take the accent ink. The icon comes from
 * Sorting.icon, and text appears only when label is non-null.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.ui.theme.Nb

object Sorting {
    /**
     * Cycles "" to "asc" to "desc" and back to "". Any other string, such as "ASC", also yields
     * "".
     */
    fun next(dir: String): String = when (dir) {
        "" -> "asc"
        "asc" -> "desc"
        else -> ""
    }

    /**
     * Same three-step cycle starting from the high end: "" to "desc" to "asc" to "".
     */
    fun nextHighFirst(dir: String): String = when (dir) {
        "" -> "desc"
        "desc" -> "asc"
        else -> ""
    }

    /**
     * Anything other than "asc" or "desc", including "", gets the neutral icon.
     */
    fun icon(dir: String): ImageVector = when (dir) {
        "asc" -> NbIcons.sortAsc
        "desc" -> NbIcons.sortDesc
        else -> NbIcons.sortNone
    }

    fun dirLabel(dir: String): String = when (dir) {
        "asc" -> T("从低到高")
        "desc" -> T("从高到低")
        else -> T("正常顺序")
    }

    /**
     * An empty dir returns the caller's list object itself rather than a new list.
     */
    fun <T> bySpeed(list: List<T>, dir: String, bps: (T) -> Long): List<T> {
        if (dir.isEmpty()) return list
        // Items without a measurement keep their order and go last. A key of zero or below
        // counts as unmeasured. For example, keys 0, 5 and 3 under "asc" give the items keyed 3,
        // then 5, then 0.
        val (measured, unmeasured) = list.partition { bps(it) > 0L }
        // Only "desc" reverses the comparison; every other non-empty dir sorts ascending.
        val sorted = if (dir == "desc") measured.sortedByDescending(bps) else measured.sortedBy(bps)
        return sorted + unmeasured
    }

    fun <T> byLatency(list: List<T>, dir: String, ms: (T) -> Int): List<T> {
        if (dir.isEmpty()) return list
        // Items without a measurement keep their order and go last.
        val (measured, unmeasured) = list.partition { ms(it) > 0 }
        val sorted = if (dir == "desc") measured.sortedByDescending(ms) else measured.sortedBy(ms)
        return sorted + unmeasured
    }

    /**
     * Unrecognised keys fall through to the default label.
     */
    fun keyLabel(key: String): String = when (key) {
        "region" -> T("地区")
        "latency" -> T("延迟")
        "name" -> T("名称")
        "type" -> T("协议")
        "speed" -> T("下载速度")
        else -> T("默认排序")
    }
}

@Composable
fun SortChip(dir: String, label: String?, contentDescription: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val c = Nb.c
    // A non-empty dir marks the chip as active, choosing accent colours over muted ones
    // for background, icon and text.
    val active = dir.isNotEmpty()
    val ink = if (active) c.accentInk else c.muted
    // Horizontal padding is tighter when the chip shows only the icon.
    Row(
        modifier
            .height(36.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(if (active) c.accentSoft else Color.Transparent)
            .clickable(onClickLabel = contentDescription, onClick = onClick)
            .padding(horizontal = if (label != null) 10.dp else 9.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Sorting.icon(dir), contentDescription, Modifier.size(18.dp), tint = ink)
        if (label != null) {
            Text(label, color = ink, fontSize = 13.sp, fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal, maxLines = 1)
        }
    }
}
