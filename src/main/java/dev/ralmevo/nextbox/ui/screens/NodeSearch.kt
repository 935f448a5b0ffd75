/*
 * Builds the node-search screen pieces: a top bar with an auto-focused query field, a horizontally
 * scrolling row of filter chips, and a function that filters a profile list. None of the
 * composables keep search state. The caller holds the query and the SearchFilter, gets edits
 * through onQuery and onChange, and passes the new values back. searchNodes then applies both to
 * the list. Chip counts are computed from whatever results list the caller supplies.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.protocolName
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.Motion
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.flagOf
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType

/**
 * A pill-shaped chip whose background and border colours animate between the active and idle
 * states over Motion.base(); a null count hides the numeric suffix, as the usable chip does.
 */
@Composable
private fun FilterChip(label: String, count: Int?, active: Boolean, onClick: () -> Unit) {
    val c = Nb.c
    val bg by animateColorAsState(
        if (active) c.accentSoft else c.card, Motion.base(), label = "fchip",
    )
    val border by animateColorAsState(
        if (active) c.accent.copy(alpha = 0.5f) else c.line, Motion.base(), label = "fchipb",
    )
    // Clipping comes before background and clickable so the fill and the ripple stay inside the
    // pill; a 999.dp radius is larger than half of any chip height, so both ends are fully round.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(bg)
            .border(1.dp, border, RoundedCornerShape(999.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            color = if (active) c.accentInk else c.text,
            fontSize = 13.sp,
            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
        )
        if (count != null) Text(" $count", color = c.muted, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
    }
}

/**
 * 智能筛选：可用、区域（按本次结果中的区域生成）+ 协议，可组合，横向滚动。
 */
@Composable
fun SearchFilters(
    results: List<Profile>,
    total: Int,
    filter: SearchFilter,
    onChange: (SearchFilter) -> Unit,
) {
    val c = Nb.c
    // Counts profiles per non-empty region, largest first. For example, regions JP, JP, US and
    // blank give [JP=2, US=1], and the blank one is dropped. The list is recomputed only when the
    // results argument changes.
    val regions = remember(results) {
        results.filter { it.region.isNotEmpty() }
            .groupingBy { it.region }.eachCount()
            .entries.sortedByDescending { it.value }
    }
    // Unlike regions, blank types are not filtered out, so an empty type would get its own chip.
    val types = remember(results) {
        results.groupingBy { it.type }.eachCount().entries.sortedByDescending { it.value }
    }
    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The "r" and "t" key prefixes stop a region and a protocol with the same code from
        // producing duplicate LazyRow keys, and keep both apart from "usable".
        item(key = "usable") {
            FilterChip(T("可用"), null, filter.usable) {
                onChange(filter.copy(usable = !filter.usable))
            }
        }
        items(regions, key = { "r" + it.key }) { (code, ct) ->
            FilterChip("${flagOf(code)} ${Places.name(code)}", ct, filter.region == code) {
                // Tapping the active region clears it to "", which searchNodes treats as no region
                // limit. Tapping another region replaces the selection, so only one region applies
                // at a time; protocol chips behave the same way.
                onChange(filter.copy(region = if (filter.region == code) "" else code))
            }
        }
        items(types, key = { "t" + it.key }) { (type, ct) ->
            FilterChip(protocolName(type), ct, filter.type == type) {
                onChange(filter.copy(type = if (filter.type == type) "" else type))
            }
        }
    }
    Row(
        Modifier.fillMaxWidth().padding(start = 20.dp, end = 12.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The count shown is the caller's total, not results.size.
        Text(T("找到 %d 个", total), Modifier.weight(1f), color = c.muted, style = NbType.small)
        // Clearing builds a fresh SearchFilter that keeps only allGroups, so the scope choice
        // survives a reset.
        if (filter.any) {
            Text(
                T("清除筛选"),
                color = c.accentInk,
                style = NbType.small,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { onChange(SearchFilter(allGroups = filter.allGroups)) }
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            )
        }
        Text(
            (if (filter.allGroups) T("所有分组") else T("本分组")) + " ▾",
            color = c.accentInk,
            style = NbType.small.copy(fontWeight = FontWeight.Medium),
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable { onChange(filter.copy(region = "", type = "", allGroups = !filter.allGroups)) }
                .padding(horizontal = 8.dp, vertical = 4.dp),
        )
    }
}

/**
 * 顶部搜索栏：返回按钮、搜索输入框（进入时自动获取焦点）、清除按钮。
 */
@Composable
fun SearchTopBar(
    query: String,
    onQuery: (String) -> Unit,
    onClose: () -> Unit,
) {
    val c = Nb.c
    // The FocusRequester is remembered so the same instance stays attached across recompositions.
    // LaunchedEffect(Unit) runs once on entering composition, so focus is requested when the bar
    // first appears, not on every keystroke.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocus() }

    Row(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(64.dp)
            .padding(start = 4.dp, end = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BarIcon(NbIcons.back, T("关闭搜索"), onClose)
        Row(
            Modifier
                .weight(1f)
                .height(44.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(c.card)
                .border(1.5.dp, c.accent.copy(alpha = 0.45f), RoundedCornerShape(22.dp))
                .padding(start = 14.dp, end = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = NbIcons.search,
                contentDescription = null,
                tint = c.muted,
                modifier = Modifier.size(18.dp),
            )
            Box(
                Modifier
                    .weight(1f)
                    .padding(start = 8.dp)
            ) {
                // 输入为空时显示占位提示
                if (query.isEmpty()) {
                    Text(T("名称、协议、服务器或地区"), color = c.muted, maxLines = 1, style = NbType.body)
                }
                // The field is controlled: its value is the query, and every edit goes to onQuery,
                // so the text on screen changes only after the caller passes the new query back.
                // ImeAction.Search only sets the keyboard button, because no keyboardActions are
                // given.
                BasicTextField(
                    value = query,
                    onValueChange = onQuery,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focus),
                    textStyle = NbType.body.copy(color = c.text),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    singleLine = true,
                    cursorBrush = SolidColor(c.accent),
                )
            }
            // The clear button appears only while there is text, and sends an empty query.
            if (query.isNotEmpty()) BarIcon(NbIcons.close, T("清除"), { onQuery("") })
        }
    }
}


/**
 * Keeps profiles that pass every condition together. Usable requires latency > 0, and region and
 * type must match exactly, case-sensitively, unless the filter field is empty. The text query is
 * trimmed and lowercased; for example, " HK " becomes "hk", which matches a name "HK-01" through
 * its lowercased name. The type is compared without lowercasing, and the region matches through
 * Places.named. An empty query skips the text test.
 */
fun searchNodes(results: List<Profile>, query: String, filter: SearchFilter, displayName: (Profile) -> String): List<Profile> {
    val q = query.trim().lowercase()
    return results.filter { p ->
        (!filter.usable || p.latency > 0) &&
        (filter.region.isEmpty() || p.region.equals(filter.region, ignoreCase = false)) &&
        (filter.type.isEmpty() || p.type.equals(filter.type, ignoreCase = false)) &&
        (q.isEmpty() ||
            p.name.lowercase().contains(q) || p.type.contains(q) ||
            displayName(p).lowercase().contains(q) ||
            (p.region.isNotEmpty() && Places.named(p.region, q)))
    }
}
