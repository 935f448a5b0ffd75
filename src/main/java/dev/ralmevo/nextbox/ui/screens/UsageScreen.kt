/*
 * The Usage tab: today's and the billing period's totals, a 30-day bar chart and the traffic of
 * each node, read from Repo.usage() (the core's UsageReport) by a poll, with "清空用量统计" to reset.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.bg.Status
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.UsageReport
import dev.ralmevo.nextbox.data.protocolName
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.EmptyHint
import dev.ralmevo.nextbox.ui.GlassScreen
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.SectionTitle
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.UsageBar
import dev.ralmevo.nextbox.ui.fmtBytes
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 流量用量与清空用量。
@Composable fun UsageScreen() {
    val c = Nb.c
    // Collecting the status here makes a change of status a key of the poll below, so starting or
    // stopping the proxy restarts polling at once with the matching interval.
    val status by dev.ralmevo.nextbox.bg.Box.status.collectAsState()
    val billingDay by Prefs.billingDay.collectAsState()
    // Until the first poll returns, the screen shows an empty default report: zero totals, no day
    // bars and the empty node hint.
    var report by remember { mutableStateOf(UsageReport()) }
    // A counter whose only job is to be a key of the poll; bumping it after a reset cancels the
    // running loop and starts a new one that fetches straight away.
    var reload by remember { mutableIntStateOf(0) }
    var moreOpen by remember { mutableStateOf(false) }
    var confirmClear by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // 轮询用量：代理运行时 5 秒一次，否则 60 秒一次
    LaunchedEffect(status, billingDay, reload) {
        // Each change of status, billingDay or reload cancels this loop and starts it again from
        // the top, so a fresh report is read immediately rather than after the old delay.
        while (true) {
            report = Repo.usage()
            // For example, while status is Status.Started a new report arrives about every 5
            // seconds; in any other state the screen can lag the real totals by up to a minute.
            delay(if (status == Status.Started) 5_000L else 60_000L)
        }
    }

    GlassScreen({
        TopBar(T("用量")) {
            // The Box gives the DropdownMenu an anchor, so the menu opens at the more icon.
            Box {
                BarIcon(NbIcons.more, T("更多"), { moreOpen = true })
                DropdownMenu(expanded = moreOpen, onDismissRequest = { moreOpen = false }) {
                    // Choosing the item closes the menu and only raises the confirmation dialog;
                    // nothing is cleared until that dialog is confirmed.
                    DropdownMenuItem(
                        text = { Text(T("清空用量统计"), color = c.bad) },
                        onClick = { moreOpen = false; confirmClear = true },
                    )
                }
            }
        }
    }) { pad ->
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = pad.calculateTopPadding() + 4.dp, end = 16.dp, bottom = pad.calculateBottomPadding() + 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item(key = "totals") {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    TotalCard(T("今日"), report.today.total, report.today.up, report.today.down, Modifier.weight(1f))
                    // With billingDay 1 the period is labelled as the month; otherwise the label
                    // shows periodFrom with its first five characters dropped, the same trimming
                    // the chart uses for its first day.
                    TotalCard(
                        if (billingDay == 1) T("本月") else T("本期（%s 起）", report.periodFrom.drop(5)),
                        report.period.total, report.period.up, report.period.down, Modifier.weight(1f),
                    )
                }
            }
            item(key = "chart") {
                NbCard {
                    Text(T("最近 30 天"), color = c.muted, style = NbType.section)
                    Spacer(Modifier.height(12.dp))
                    DayBars(report, Modifier.fillMaxWidth().height(120.dp))
                    Spacer(Modifier.height(6.dp))
                    Row {
                        // The left label is the first day's date trimmed the same way, or empty
                        // when there are no days; the right label marks the last bar as today,
                        // matching the highlighted bar in DayBars.
                        Text(report.days.firstOrNull()?.date?.drop(5) ?: "", Modifier.weight(1f), color = c.muted, style = NbType.small)
                        Text(T("今天"), color = c.muted, style = NbType.small)
                    }
                }
            }
            item(key = "nodes-title") { SectionTitle(T("节点用量")) }
            if (report.nodes.isEmpty()) item(key = "nodes-empty") { EmptyHint(T("暂无节点用量"), T("经由 NextBox 的流量会按节点统计。")) }
            // The largest node total, raised to at least 1 and defaulting to 1 for an empty list,
            // so the division at each node's bar can never be by zero.
            val max = report.nodes.maxOfOrNull { it.total }?.coerceAtLeast(1L) ?: 1L
            // Keying by node id lets animateItem follow each card when a new poll reorders, adds
            // or removes nodes.
            items(report.nodes, key = { it.id }) { n ->
                NbCard(
                    Modifier.animateItem(),
                    padding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                ) {
                    Row {
                        Column(Modifier.weight(1f)) {
                            Text(n.name, color = c.text, style = NbType.bodyBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // Only the exact default group name is passed through T; any other
                            // group name is shown as the report gives it.
                            val groupLabel = if (n.group == "默认分组") T("默认分组") else n.group
                            Text("$groupLabel · ${protocolName(n.type)}", color = c.muted, style = NbType.small, maxLines = 1)
                        }
                        Text(fmtBytes(n.total), Modifier.padding(start = 8.dp), color = c.text, style = NbType.bodyBold)
                    }
                    Spacer(Modifier.height(8.dp))
                    // The bar is relative to the busiest node, e.g. 250 bytes against a max of
                    // 1000 gives 0.25, and the busiest node always fills its bar.
                    UsageBar(n.total.toFloat() / max)
                    Spacer(Modifier.height(6.dp))
                    Text(T("上传 %s · 下载 %s", fmtBytes(n.up), fmtBytes(n.down)), color = c.muted, style = NbType.small)
                }
            }
            item(key = "note") {
                Text(
                    T("统计的是经过 NextBox 的流量。节点用量只计算实际走代理的部分，直连的流量不算在节点上。"),
                    Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
                    color = c.muted, style = NbType.small,
                )
            }
        }
    }

    if (confirmClear) {
        NbAlertDialog(
            { confirmClear = false },
            {
                TextButton(onClick = {
                    confirmClear = false
                    scope.launch {
                        Repo.resetUsage()
                        reload++
                    }
                }) { Text(T("清空"), color = c.bad) }
            },
            { TextButton(onClick = { confirmClear = false }) { Text(T("取消")) } },
            { Text(T("清空用量统计？")) },
            { Text(T("清空后，所有流量统计归零。")) },
        )
    }
}

/**
 * Shows one total in large type with its upload and download split beneath; the weight modifier
 * passed in lets two cards share a row equally.
 */
@Composable private fun TotalCard(label: String, total: Long, up: Long, down: Long, modifier: Modifier) {
    val c = Nb.c
    NbCard(modifier, padding = PaddingValues(16.dp)) {
        Text(label, color = c.muted, style = NbType.small, maxLines = 1)
        Text(fmtBytes(total), color = c.text, style = NbType.big.copy(fontSize = 22.sp))
        Spacer(Modifier.height(4.dp))
        Text("↑ ${fmtBytes(up)}  ↓ ${fmtBytes(down)}", color = c.muted, style = NbType.small, maxLines = 1)
    }
}

// ── 最近 30 天柱状图：直接 Canvas 绘制，柱高按最大日总量归一化，今天高亮强调色 ──────
@Composable private fun DayBars(report: UsageReport, modifier: Modifier) {
    val c = Nb.c
    // The grow factor starts at 0 and is animated to 1 once when the chart enters composition;
    // later reports redraw at full height without growing again.
    val grow = remember { Animatable(0f) }
    LaunchedEffect(Unit) { grow.animateTo(1f, tween(700, easing = FastOutSlowInEasing)) }
    Canvas(modifier) {
        val days = report.days
        if (days.isEmpty()) return@Canvas
        // The busiest day's total, at least 1, so a period of all-zero days still divides safely.
        val dayMax = dayMax@{ days.maxOf { it.total }.coerceAtLeast(1L).toFloat() }
        val store = dayMax()
        val gap = 4.dp.toPx()
        val areaW = size.width
        val barAreaH = size.height
        // Bar width is the width left after the 29 gaps of a 30-day report, shared evenly: e.g.
        // 600 px wide with an 8 px gap gives (600 − 232) / 30 ≈ 12.3 px per bar.
        val w = (areaW - gap * (days.size - 1)) / days.size
        days.forEachIndexed { idx, day ->
            val frac = day.total / store
            // During the grow animation every bar is scaled by the same factor, so relative
            // heights hold throughout.
            val h = grow.value * (barAreaH * frac)
            val xOff = idx * (w + gap)
            // 今日高亮
            val col = if (idx == days.size - 1) c.accent else c.accentSoft
            if (day.total > 0) {
                // A non-zero day is never drawn shorter than 3 px, so tiny days stay visible;
                // early in the animation every non-zero bar shows at this floor.
                val cap = if (h < 3f) 3f else h
                drawRoundRect(col, Offset(xOff, barAreaH - cap), Size(w, cap), CornerRadius(w / 3f, w / 3f))
            } else {
                // A zero day gets a flat 3 px stub in the line colour, keeping its slot visible
                // without implying traffic.
                drawRoundRect(c.line, Offset(xOff, barAreaH - 3f), Size(w, 3f), CornerRadius(1.5f, 1.5f))
            }
        }
    }
}
