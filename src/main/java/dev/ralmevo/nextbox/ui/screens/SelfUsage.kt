/*
 * Samples this process's own CPU time and PSS memory every SAMPLE_MS while the screen is composed.
 * It keeps rolling histories of up to SAMPLES points and shows them as two number cards, two line
 * charts and a table of core statistics read from Box's state flows. The sampling loop writes
 * Compose state that the layout reads, so each pass recomposes the screen, and the loop is
 * cancelled when the screen leaves composition. CPU percent comes from differences between
 * consecutive readings. Memory is split into core and other only while the status is Started.
 */
package dev.ralmevo.nextbox.ui.screens

import android.os.Debug
import android.os.Process
import android.os.SystemClock
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.Status
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.fmtBytes
import dev.ralmevo.nextbox.ui.fmtDuration
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.max

/**
 * 「本软件占用」 —— 界面、VPN 服务和 sing-box 内核跑在同一个进程里，
 * 这里展示进程自身的 CPU 和内存（PSS），以及内核的连接数、协程数和已连接时长。
 */

private const val SAMPLES = 30            // 最近 1 分钟历史（每个点 2 秒）
/**
 * SAMPLES × SAMPLE_MS = 30 × 2000 ms = 60 s, which is the span the "1 minute" labels and chart
 * axis assume.
 */
private const val SAMPLE_MS = 2_000L      // 采样间隔

/**
 * The sub text always takes exactly two lines of height, so side-by-side cards with short and long
 * sub texts keep text blocks of equal height.
 */
@Composable
private fun Figure(
    label: String,
    value: String,
    sub: String,
    modifier: Modifier,
) {
    val c = Nb.c
    NbCard(modifier, padding = PaddingValues(14.dp)) {
        Text(label, style = NbType.small, color = c.muted)
        Text(
            value,
            modifier = Modifier.padding(top = 2.dp),
            color = c.text,
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
        Text(
            sub,
            style = NbType.small.copy(fontSize = 11.sp),
            color = c.muted,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            minLines = 2,
        )
    }
}

/**
 * Draws the values as one polyline scaled between a computed low and high, with the newest point
 * at the right edge.
 */
@Composable
private fun Line(
    values: List<Float>,
    color: Color,
    modifier: Modifier,
    softFloor: Float,
) {
    val c = Nb.c
    Canvas(modifier) {
        // 基线
        drawLine(c.line, Offset(0f, size.height - 1f), Offset(size.width, size.height - 1f), 1f)
        // Fewer than two points cannot form a segment, and min()/max() below would throw on an
        // empty list.
        if (values.size < 2) return@Canvas
        // softFloor > 0 时纵轴从 0 起，且至少有 softFloor 高；否则从最小值的 90% 起
        val lo = if (softFloor > 0f) 0f else values.min() * 0.9f
        // The lo + 1 floor keeps hi − lo above zero, so the division below never divides by zero
        // on a flat series. For example, with softFloor 5 and CPU values all 0.5, lo = 0 and hi =
        // 5, and the line stays near the bottom instead of filling the chart.
        val hi = max(values.max(), max(lo + softFloor, lo + 1f))
        // The step comes from SAMPLES, not values.size, so the spacing stays fixed while history
        // fills. A width of 290 px gives step 10.
        val step = size.width / (SAMPLES - 1).toFloat()
        // 右对齐：最新的点总在最右边，历史没攒满时左边空着
        val x0 = size.width - step * (values.size - 1)
        val path = Path()
        values.forEachIndexed { i, v ->
            val x = x0 + step * i
            // Maps lo to height − 3 and hi to 3, leaving a 3 px margin at top and bottom. With a
            // height of 100, v = lo gives y = 97 and v = hi gives y = 3.
            val y = size.height - 3f - (size.height - 6f) * ((v - lo) / (hi - lo))
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        drawPath(path, color, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round))
    }
}

/**
 * The key takes all the width left over through weight(1f), which pushes the value to the right
 * end of the row.
 */
@Composable
private fun ValueRow(k: String, v: String) {
    val c = Nb.c
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
    ) {
        Text(k, style = NbType.body, color = c.text, modifier = Modifier.weight(1f))
        Text(v, style = NbType.bodyBold, color = c.text)
    }
}

/**
 * Below 10 it keeps one decimal, so 3.456 becomes "3.5%" and 42.7 becomes "43%".
 */
private fun pct(v: Float): String = if (v < 10f) "%.1f%%".format(v) else "%.0f%%".format(v)

@Composable
fun SelfUsage(scroll: PaddingValues) {
    val c = Nb.c
    val st by Box.status.collectAsState()
    val core by Box.core.collectAsState()
    val startedAt by Box.startedAt.collectAsState()

    // 进程自身的内存（PSS，字节）
    var ownMem by remember { mutableStateOf(0L) }
    // CPU 是相邻两次采样之间的百分比
    var cpu by remember { mutableStateOf(0f) }
    // 历史最多放 SAMPLES 个点，不够时不补 0
    val cpuHist = remember { mutableStateOf(emptyList<Float>()) }
    val memHist = remember { mutableStateOf(emptyList<Float>()) }
    // 供"已连接"计时用的当前时间，随采样刷新
    var nowMs by remember { mutableStateOf(System.currentTimeMillis()) }

    // Keyed on Unit, so the effect starts once per entry into composition, and delay/withContext
    // are where leaving the screen cancels it.
    LaunchedEffect(Unit) {
        // These baselines make the first percentage cover the time since the effect started.
        var prevCpuMs = Process.getElapsedCpuTime()
        var prevWall = SystemClock.elapsedRealtime()
        while (true) {
            // 读 PSS 放到后台线程，主线程只等它的结果
            val mem = withContext(Dispatchers.Default) {
                val mi = Debug.MemoryInfo()
                Debug.getMemoryInfo(mi)
                // Debug.MemoryInfo.totalPss is in kilobytes, and fmtBytes expects bytes.
                mi.totalPss * 1024L
            }

            val cpuMs = Process.getElapsedCpuTime()
            val wall = SystemClock.elapsedRealtime()
            // 给一个宽松的上限
            val pct = if (wall > prevWall) {
                (((cpuMs - prevCpuMs).toFloat() / (wall - prevWall)) * 100f).coerceIn(0f, 800f)
            } else 0f
            prevCpuMs = cpuMs
            prevWall = wall
            ownMem = mem

            // 历史还空且读数为 0 时先不更新显示值
            if (cpuHist.value.isNotEmpty() || pct > 0f) {
                cpu = pct
            }
            // Appending and then takeLast drops the oldest point once the size passes SAMPLES.
            // Assigning a new list is what lets the state register the change.
            cpuHist.value = (cpuHist.value + pct).takeLast(SAMPLES)
            memHist.value = (memHist.value + mem.toFloat()).takeLast(SAMPLES)
            nowMs = System.currentTimeMillis()

            delay(SAMPLE_MS)
        }
    }

    val running = st == Status.Started
    // A zero value here selects the "only the UI" sub text below.
    val coreMem = if (running) core.memory else 0L

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(
                start = 16.dp,
                top = scroll.calculateTopPadding() + 4.dp,
                end = 16.dp,
                bottom = scroll.calculateBottomPadding() + 16.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // —— 内存 + CPU：两张数字卡
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // ownMem is 0 only before the first sample completes.
            val memMain = if (ownMem > 0) fmtBytes(ownMem) else "—"
            // 已连接时拆成 内核 / 界面及其他
            val memSub = if (running && coreMem > 0) {
                // Clamped so the remainder never shows negative if the core reports more than the
                // process PSS.
                val other = (ownMem - coreMem).coerceAtLeast(0)
                T("内核 %s · 界面及其他 %s", fmtBytes(coreMem), fmtBytes(other))
            } else {
                T("未连接时只有界面")
            }
            Figure(T("内存"), memMain, memSub, Modifier.weight(1f))

            // The average is over every point in the history, including the first one measured
            // from the effect's start.
            val cpuAvg = if (cpuHist.value.isEmpty()) 0f else cpuHist.value.average().toFloat()
            Figure(
                T("CPU"),
                if (cpuHist.value.size >= 2) pct(cpu) else "—",
                T("1 分钟平均 %s", pct(cpuAvg)),
                Modifier.weight(1f),
            )
        }

        // —— 两条历史曲线，横轴一样
        NbCard {
            Text(T("CPU · 最近 1 分钟"), color = c.muted, style = NbType.small)
            // softFloor 5 gives the CPU chart a zero-based axis of at least five percentage
            // points. Memory uses 0, so its axis starts at 90% of the minimum and small changes
            // stand out.
            Line(cpuHist.value, c.accent, Modifier.fillMaxWidth().height(56.dp).padding(top = 6.dp), 5f)
            Text(T("内存 · 最近 1 分钟"), color = c.muted, style = NbType.small, modifier = Modifier.padding(top = 12.dp))
            Line(memHist.value, c.accent2, Modifier.fillMaxWidth().height(56.dp).padding(top = 6.dp), 0f)
        }

        // —— 内核的连接数、协程数和已连接时长
        NbCard(padding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)) {
            ValueRow(T("连接数"), if (running) core.connections.toString() else "—")
            HorizontalDivider(thickness = 0.5.dp, color = c.line)
            ValueRow(T("内核协程"), if (running) core.goroutines.toString() else "—")
            HorizontalDivider(thickness = 0.5.dp, color = c.line)
            ValueRow(
                T("已连接"),
                if (running && startedAt > 0) fmtDuration((nowMs - startedAt) / 1000L) else "—",
            )
        }

        Text(
            T("NextBox 的界面、VPN 和 sing-box 内核在同一个进程里，这里就是它的全部占用。只在打开这一页时采样，不额外耗电。"),
            color = c.muted,
            style = NbType.small,
            modifier = Modifier.padding(horizontal = 4.dp),
        )
    }
}
