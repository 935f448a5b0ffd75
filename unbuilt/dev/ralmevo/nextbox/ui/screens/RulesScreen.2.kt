/*
 * Builds pieces of a step-by-step rules screen: a step title row with an optional number badge, a
 * row of chips for choosing a rule's target, and a modifier that draws the vertical rail between
 * steps. TargetChips keeps a local flag that opens TargetPickerPage, and both the chips and the
 * picker report the chosen target string through the same onChange. The dot constants fix where a
 * step's dot center sits, so the rail lines can start or stop exactly on it.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType

/**
 * A dot 9dp wide whose top is 14dp down, centred in an 18dp rail, puts the dot centre at x = 9dp,
 * y = 4.5 + 14 = 18.5dp.
 */
private val DotSize = 9.dp
private val DotTop = 14.dp
private val RailWidth = 18.dp

@Composable
private fun StepTitle(num: String?, title: String, modifier: Modifier = Modifier) {
    val c = Nb.c
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // A null num drops the badge, leaving only the title, which is cut to one line with an
        // ellipsis.
        if (num != null) {
            Text(
                num,
                Modifier
                    .padding(end = 6.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(c.accentSoft)
                    .padding(horizontal = 5.dp, vertical = 1.dp),
                color = c.accentInk,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Text(
            title,
            color = c.text,
            style = NbType.body.copy(fontSize = 14.5.sp, fontWeight = FontWeight.Medium),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** 去向选择：direct / proxy /（可选）block 快捷项，外加一格打开分组代理或节点的选择页。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TargetChips(value: String, policies: List<PolicyView>, allowAd: Boolean = true, onChange: (String) -> Unit) {
    val colors = Nb.c
    // The picker is shown only while this flag is true; its close callback clears it, and a pick
    // goes straight to onChange.
    var pickOpen by remember { mutableStateOf(false) }
    if (pickOpen) {
        TargetPickerPage(T("选择去向"), null, value, policies, allowAd, { pickOpen = false }, onChange)
    }
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        val opts = listOfNotNull("direct", "proxy", if (allowAd) "block" else null)
        // A value with a "policy:" or "node:" prefix means a group or node was picked, so only the
        // "more" chip is marked selected.
        val isPick = value.startsWith("policy:") || value.startsWith("node:")
        // 最后一格 "more"：打开分组代理 / 节点选择页
        for (v in opts + "more") {
            // Shortcut chips match value exactly, so "proxy" selects the proxy chip, while
            // "node:x" selects only "more".
            val sel = if (v == "more") isPick else v == value
            // For "more", colours come from the current value, or from "policy:" when value is
            // empty; colours only matter when the chip is selected.
            val (bg, fg) = RuleUi.targetColors(
                if (v == "more") (if (value.isEmpty()) "policy:" else value) else v,
                colors,
            )
            // The "node:" prefix is checked before "policy:", and the unpicked text changes
            // depending on whether any policies exist.
            val label = when {
                v != "more" -> RuleUi.targetLabel(v, policies)
                value.startsWith("node:") -> T("节点 · %s", RuleUi.targetLabel(value, policies))
                value.startsWith("policy:") -> T("分组代理 · %s", RuleUi.targetLabel(value, policies))
                policies.isEmpty() -> T("指定节点…")
                else -> T("分组代理 / 节点…")
            }
            Box(
                Modifier
                    .height(38.dp)
                    .clip(RoundedCornerShape(19.dp))
                    .background(if (sel) bg else Color.Transparent)
                    .border(1.dp, if (sel) fg.copy(alpha = 0.5f) else colors.line, RoundedCornerShape(19.dp))
                    .clickable { if (v == "more") pickOpen = true else onChange(v) }
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label,
                    color = if (sel) fg else colors.muted,
                    fontSize = 13.5.sp,
                    fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** 在步骤左侧画竖线；startAtDot / endAtDot 让线从圆点中心开始或在圆点中心结束。 */
@Composable
private fun Modifier.railLine(startAtDot: Boolean = false, endAtDot: Boolean = false): Modifier {
    val c = Nb.c.accent.copy(alpha = 0.35f)
    return drawBehind {
        val x = RailWidth.toPx() / 2f
        // The same 18.5dp dot centre as the constants give, converted to pixels.
        val dotCenter = (DotSize / 2f + DotTop).toPx()
        val top = if (startAtDot) dotCenter else 0f
        val bottom = if (endAtDot) dotCenter else size.height
        // With both flags set, top equals bottom, so nothing is drawn. With startAtDot on a step
        // shorter than 18.5dp, bottom falls above top and the line is skipped.
        if (bottom > top) {
            drawLine(c, Offset(x, top), Offset(x, bottom), strokeWidth = 2.dp.toPx())
        }
    }
}
