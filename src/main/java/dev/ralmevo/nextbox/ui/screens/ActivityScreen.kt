/*
 * Shows the live activity of the running core in four tabs: connections, per-app traffic, core
 * logs and the app's own usage. ActivityScreen opens a command client stream only while the core
 * is Started and the tab is the connections or logs page. Callbacks arrive off the main thread and
 * are posted back through the shared main-looper handler into a snapshot map of connections and a
 * capped snapshot list of log lines. Those collections feed ConnectionList/ConnRow and LogList,
 * while AppList hands a picked package back as a filter and switches to the connections tab.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.ClipData
import android.os.Handler
import android.os.Looper
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.App
import dev.ralmevo.nextbox.bg.AppTraffic
import dev.ralmevo.nextbox.bg.Status
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.libbox.CommandClient
import dev.ralmevo.nextbox.libbox.CommandClientOptions
import dev.ralmevo.nextbox.libbox.Libbox
import dev.ralmevo.nextbox.ui.Chip
import dev.ralmevo.nextbox.ui.EmptyHint
import dev.ralmevo.nextbox.ui.GlassScreen
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.NbTextButton
import dev.ralmevo.nextbox.ui.Segmented
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.fmtSpeed
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/** 最多保留的日志行数。 */
internal const val MAX_LOG_LINES = 500

/**
 * Global counter for LogLine ids, bumped before use by logLine, so the first id is 1 and ids only
 * grow; LogList relies on that ordering to count unread lines.
 */
private var logSeq = 0L

// ===================== 连接 + 日志 =====================

internal val main = Handler(Looper.getMainLooper())
/**
 * Matches ANSI SGR colour sequences such as ESC[31m or ESC[0m, which are stripped before a log
 * message is stored or shown.
 */
private val ansi = Regex("\u001B\\[[0-9;]*m")
/**
 * Matches a leading level tag, bracketed digits and one space, e.g. "INFO[12] ": group 1 is the
 * tag, group 2 is the number logLine reads as seconds since core start.
 */
private val logPrefix = Regex("^([A-Z]+)\\[(\\d+)] ")

/**
 * Tabs are indexed 0 connections, 1 apps, 2 logs, 3 usage; onAddRule receives a host and a package
 * name and is forwarded unchanged to each connection row.
 */
@Composable
fun ActivityScreen(onAddRule: (String, String) -> Unit) {
    val c = Nb.c
    val toaster = LocalToast.current
    val status by dev.ralmevo.nextbox.bg.Box.status.collectAsState()

    var tab by remember { mutableIntStateOf(0) }
    // Keyed by connection id; it is updated in place rather than replaced, so existing rows keep
    // their keys and identity across refreshes.
    val conns = remember { mutableStateMapOf<String, Conn>() }
    val logs = remember { mutableStateListOf<LogLine>() }
    var client by remember { mutableStateOf<CommandClient?>(null) }
    var pkgFilter by remember { mutableStateOf<String?>(null) }

    /**
     * 只在内核已启动且位于"连接""日志"页时开流 ——"应用""占用"用不到。
     * 状态或页面一变就经过 onDispose 关掉上一路流。
     */
    DisposableEffect(status, tab) {
        // Because tab is an effect key, switching between tabs 0 and 2 also disposes the old
        // client and opens a new one, since each tab subscribes to a different command.
        if (status == Status.Started && tab != 1 && tab != 3) {
            // Log lines and connection events arrive off the main thread; the handler posts them
            // back into logs and conns.
            val handler = ActivityCommandHandler(logs, conns)
            val options = CommandClientOptions()
            // 连接页订阅命令 4，日志页订阅命令 0
            options.addCommand(if (tab == 0) 4 else 0)
            // 单位为纳秒：1 秒
            options.statusInterval = 1_000_000_000L
            val commandClient = Libbox.newCommandClient(handler, options)
            // A failed connect is ignored; client is still stored, and its calls below are also
            // wrapped in runCatching.
            runCatching { commandClient.connect() }
            client = commandClient
            // Disposal runs on leaving the screen and before any restart caused by a status or tab
            // change, so at most one client is open at a time.
            onDispose {
                runCatching { commandClient.disconnect() }
                client = null
            }
        } else {
            onDispose { }
        }
    }

    GlassScreen(
        topBar = {
            TopBar(T("活动")) {
                // Offered only on the connections tab with at least one connection; it closes
                // every connection through the live client and does nothing if there is none.
                if (tab == 0 && conns.isNotEmpty()) {
                    NbTextButton(T("全部断开"), { runCatching { client?.closeConnections() } }, color = c.bad)
                }
                // Log actions appear only on the logs tab; clearing here empties the same list the
                // stream appends to, so new lines keep arriving afterwards.
                if (tab == 2 && logs.isNotEmpty()) {
                    NbTextButton(T("复制全部"), {
                        App.clipboard.setPrimaryClip(
                            ClipData.newPlainText("NextBox", logs.joinToString("\n") { it.plain() })
                        )
                        toaster.ok(T("已复制 %d 条日志", logs.size))
                    })
                    NbTextButton(T("清空"), { logs.clear() }, color = c.muted)
                }
            }
            val tabs = listOf(
                if (conns.isEmpty()) T("连接") else T("连接 %d", conns.size),
                T("应用"),
                T("日志"),
                T("占用"),
            )
            Segmented(tabs, tab, { tab = it }, Modifier.padding(horizontal = 16.dp).padding(bottom = 12.dp), 40.dp)
        },
        fullBleed = true,
    ) { padding ->
        AnimatedContent(
            targetState = tab,
            modifier = Modifier.fillMaxSize(),
            transitionSpec = { ContentTransform(fadeIn(), fadeOut()) },
            label = "act",
        ) { page ->
            when {
                // Apps and usage pages are chosen before the status check, so they still render
                // while the core is stopped; picking an app sets the package filter and jumps to
                // the connections tab.
                page == 1 -> AppList(padding) { pkg ->
                    pkgFilter = pkg
                    tab = 0
                }
                page == 3 -> SelfUsage(padding)
                // Connections and logs need a running core; otherwise one hint replaces both
                // pages.
                status != Status.Started ->
                    EmptyHint(T("未连接"), T("连接后可以在这里查看实时连接和日志"), Modifier.padding(padding))
                page == 0 -> {
                    // Filtering by pkgFilter keeps only that app's connections, and sorting by the
                    // down value puts the largest first.
                    val shown = conns.values
                        .filter { pkgFilter == null || it.pkg == pkgFilter }
                        .sortedByDescending { it.down }
                    ConnectionList(shown, padding, onAddRule, pkgFilter, { pkgFilter = null }) { id ->
                        runCatching { client?.closeConnection(id) }
                    }
                }
                else -> LogList(logs, padding)
            }
        }
    }
}

/**
 * Lists apps by traffic, either for the current session (range 0) or for today (range 1), and
 * reports a tapped package through onPick.
 */
@Composable
private fun AppList(padding: PaddingValues, onPick: (String) -> Unit) {
    val c = Nb.c
    val showApps by Prefs.showApps.collectAsState()
    val sessionUse by AppTraffic.sessionUse.collectAsState()
    val todayUse by AppTraffic.todayUse.collectAsState()
    var range by rememberSaveable { mutableIntStateOf(0) }
    val list = if (range == 0) sessionUse else todayUse
    // 用量最大的一项作为比例的分母，至少为 1
    val top = (list.firstOrNull()?.total ?: 1L).coerceAtLeast(1L)
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            16.dp,
            padding.calculateTopPadding() + 4.dp,
            16.dp,
            padding.calculateBottomPadding() + 16.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        item("mode") {
            Row(Modifier.padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Segmented(listOf(T("本次连接"), T("今天")), range, { range = it }, Modifier.width(200.dp), 36.dp)
                Spacer(Modifier.weight(1f))
                Text(T("按流量"), color = c.muted, style = NbType.small)
            }
        }
        // When app attribution is off, a settings hint replaces the empty hint, but any entries in
        // the list are still drawn below.
        if (!showApps) {
            item("off") {
                Text(
                    T("要看连接来自哪个应用：设置 → 高级 →「显示连接所属应用」。"),
                    color = Nb.c.muted,
                    style = NbType.small,
                )
            }
        } else if (list.isEmpty()) {
            item("empty") {
                EmptyHint(
                    T("还没有流量"),
                    T(
                        if (range == 0) "连接后，各应用用掉的流量会显示在这里"
                        else "今天还没有应用经过 NextBox 联网"
                    ),
                )
            }
        }
        // Package names serve as item keys, so each must appear only once in the list.
        items(list.size, key = { list[it].pkg }) { i -> AppListItem(list, onPick, c, top, i) }
    }
}

/**
 * onlyPkg marks an active package filter; while set, the list renders even with no matches so the
 * chip for clearing the filter stays reachable.
 */
@Composable
private fun ConnectionList(
    conns: List<Conn>,
    padding: PaddingValues,
    onAddRule: (String, String) -> Unit,
    onlyPkg: String? = null,
    onClearOnly: () -> Unit = {},
    onClose: (String) -> Unit,
) {
    // With no filter and nothing to show, an empty hint replaces the list entirely.
    if (conns.isEmpty() && onlyPkg == null) {
        EmptyHint(T("暂无连接"), T("有应用联网时会显示在这里"), Modifier.padding(padding))
        return
    }
    val showApps by Prefs.showApps.collectAsState()
    LazyColumn(
        contentPadding = PaddingValues(
            16.dp,
            padding.calculateTopPadding() + 4.dp,
            16.dp,
            padding.calculateBottomPadding() + 16.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (onlyPkg != null) {
            item("only") {
                Box(Modifier.padding(bottom = 6.dp)) {
                    // Tapping the chip calls onClearOnly, which in ActivityScreen resets the
                    // filter to null.
                    Chip(T("只看 %s", rememberAppLabel(onlyPkg)) + "  ✕", true, onClearOnly)
                }
            }
        }
        item("hint") {
            Text(
                T("点一条连接，可以把它的网站或应用加进分流规则。") +
                    (if (showApps) "" else "\n" + T("要看连接来自哪个应用：设置 → 高级 →「显示连接所属应用」。")),
                Modifier.padding(start = 4.dp, bottom = 6.dp),
                color = Nb.c.muted,
                style = NbType.small,
            )
        }
        // Connection ids are item keys, and animateItem animates rows as they are re-sorted, added
        // or removed between refreshes.
        items(conns, key = { it.id }) { conn ->
            ConnRow(conn, Modifier.animateItem(), onAddRule, onClose)
        }
    }
}

@Composable
private fun ConnRow(
    conn: Conn,
    modifier: Modifier,
    onAddRule: (String, String) -> Unit,
    onClose: (String) -> Unit,
) {
    val c = Nb.c
    // Controls whether this row's rule sheet is open; each row keeps its own flag, and a tap or
    // long press sets it.
    var sheet by remember { mutableStateOf(false) }
    val label = rememberAppLabel(conn.pkg)
    // Any outbound other than "direct" counts as proxied, which switches the route line's text and
    // colour.
    val viaProxy = conn.outbound != "direct"
    Box(modifier) {
        NbCard(padding = PaddingValues(12.dp, 10.dp, 12.dp, 10.dp), radius = 16.dp) {
            Row(
                Modifier.combinedClickable(onLongClick = { sheet = true }, onClick = { sheet = true }),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(c.accentSoft),
                    contentAlignment = Alignment.Center,
                ) {
                    // Rows with a package show its icon; rows without one fall back to the first
                    // character of the label.
                    if (conn.pkg.isNotEmpty()) {
                        AppIcon(conn.pkg, emptyList(), 32.dp)
                    } else {
                        Text(label.take(1), color = c.accentInk, fontWeight = FontWeight.SemiBold)
                    }
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            label,
                            Modifier.weight(1f, fill = false),
                            color = c.text,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = NbType.bodyBold.copy(fontSize = 14.sp),
                        )
                        Text("  " + conn.network, color = c.muted, fontSize = 11.sp)
                    }
                    Text(
                        conn.destination,
                        color = c.text,
                        fontSize = 13.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // The route line joins the step label with the outbound name, or the direct
                    // label when the connection is not proxied.
                    Text(
                        stepLabel(conn) + " → " + (if (viaProxy) conn.outbound else T("直连")),
                        color = if (viaProxy) c.accentInk else c.muted,
                        fontSize = 11.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        "↓ " + fmtSpeed(conn.down),
                        color = c.text,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text("↑ " + fmtSpeed(conn.up), color = c.muted, fontSize = 11.sp)
                }
            }
        }
        if (sheet) {
            // The host is derived once per sheet opening, and the same value goes to both the
            // sheet and onAddRule.
            val host = hostOf(conn.destination)
            // Sheet callbacks add a rule for this host and package, close this connection by id,
            // or dismiss by clearing the flag.
            ConnectionRuleSheet(
                host,
                conn.pkg,
                label,
                viaProxy,
                { onAddRule(host, conn.pkg) },
                { onClose(conn.id) },
                { sheet = false },
            )
        }
    }
}

/**
 * Shows core log lines, following the newest line until the user scrolls away, and then offers a
 * jump-back pill with an unread count.
 */
@Composable
private fun LogList(logs: List<LogLine>, padding: PaddingValues) {
    val c = Nb.c
    // This early return guarantees that logs.last() and logs.size - 1 below are always valid.
    if (logs.isEmpty()) {
        EmptyHint(T("暂无日志"), T("这里只显示内核的警告和错误，没有就说明一切正常"), Modifier.padding(padding))
        return
    }
    val toaster = LocalToast.current
    val scope = rememberCoroutineScope()
    // The list starts at the last index, so it opens on the newest line.
    val state = rememberLazyListState(logs.size - 1)
    var follow by remember { mutableStateOf(true) }
    var seenId by remember { mutableStateOf(logs.last().id) }
    // The list counts as at bottom whenever it cannot scroll further, which also holds when
    // everything fits on screen.
    val atBottom by remember { derivedStateOf { !state.canScrollForward } }
    val lastId = logs.last().id

    // 回到底部时恢复跟随，手动滚离底部时停止跟随
    LaunchedEffect(state.isScrollInProgress, atBottom) {
        if (atBottom) {
            follow = true
        } else if (state.isScrollInProgress) {
            follow = false
        }
    }
    // Runs on each new last line: while following it jumps to the end, and the newest id is marked
    // seen when following or already at the bottom.
    LaunchedEffect(lastId, atBottom) {
        if (follow && !atBottom) state.scrollToItem(logs.lastIndex)
        if (follow || atBottom) seenId = lastId
    }
    // Ids only grow, so unread is the number of lines newer than seenId, e.g. seenId 40 with a
    // last id of 45 gives 5.
    val unread = if (follow || logs.isEmpty()) 0 else logs.count { it.id > seenId }

    Box(Modifier.fillMaxSize().padding(top = padding.calculateTopPadding()).clipToBounds()) {
        LazyColumn(
            Modifier.fillMaxSize(),
            state = state,
            contentPadding = PaddingValues(16.dp, 4.dp, 16.dp, padding.calculateBottomPadding() + 16.dp),
        ) {
            itemsIndexed(logs, key = { _, line -> line.id }) { _, line ->
                Text(
                    line.plain(),
                    Modifier.fillMaxWidth().combinedClickable(
                        onLongClick = {
                            App.clipboard.setPrimaryClip(ClipData.newPlainText("NextBox", line.plain()))
                            toaster.ok(T("已复制 %d 条日志", 1))
                        },
                        onClick = {},
                    ),
                    color = c.text,
                    fontSize = 12.sp,
                )
            }
        }
        // The pill appears only when the list is scrolled up and following has stopped.
        if (!atBottom && !follow) {
            Text(
                "↓ " + (if (unread > 0) T("%d 条新日志", unread) else T("回到最新")),
                Modifier.align(Alignment.BottomCenter)
                    .padding(bottom = padding.calculateBottomPadding() + 12.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(c.accentSoft)
                    .combinedClickable(onClick = {
                        scope.launch {
                            // Following is re-enabled only after the animated scroll completes, so
                            // the scroll-tracking effect does not switch it off during the
                            // animation.
                            state.animateScrollToItem(logs.lastIndex)
                            follow = true
                        }
                    })
                    .padding(horizontal = 16.dp, vertical = 9.dp),
                color = c.accentInk,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Turns a raw core message into a LogLine: strips colour codes, takes tag and time from a
 * recognised prefix, and otherwise names the tag from the level and uses the current wall-clock
 * time.
 */
internal fun logLine(level: Int, raw: String): LogLine {
    val clean = raw.replace(ansi, "")
    val start = dev.ralmevo.nextbox.bg.Box.coreStartedAt
    var now = System.currentTimeMillis()
    // Levels 0, 1 and 2 map to PANIC, FATAL and ERROR; every other level, including values above
    // 3, is shown as WARN.
    var tag = when (level) { 0 -> "PANIC"; 1 -> "FATAL"; 2 -> "ERROR"; else -> "WARN" }
    var msg = clean
    logPrefix.find(clean)?.let { m ->
        tag = m.groupValues[1]
        msg = clean.substring(m.range.last + 1)
        // The bracketed number is taken as seconds after coreStartedAt in epoch milliseconds, e.g.
        // start 1,000,000 with "INFO[12] " gives 1,012,000; non-numeric digits count as 0.
        val epoch = (m.groupValues[2].toLongOrNull() ?: 0L) * 1000 + start
        // The derived time is used only when a start time is known and the result is not more than
        // 2 seconds past now; otherwise the arrival time stays.
        if (start > 0 && epoch <= now + 2000) now = epoch
    }
    val time = DateTimeFormatter.ofPattern("HH:mm:ss")
        .format(Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()))
    // Incrementing first means the counter always holds the id of the most recently created line.
    return LogLine(++logSeq, level, time, tag, msg)
}

/**
 * 把内部 nb-step:<类型>:<id> 映射为人类可读的场景名或规则名。
 */
@Composable
private fun stepLabel(c: Conn): String {
    val state by Repo.state.collectAsState()
    val id = c.step.removePrefix("nb-step:").split(":")
    // "nb-step:scene:x" splits to ["scene","x"] and is titled by scene id; steps with extra colons
    // or other shapes fall through.
    if (id.size == 2 && id[0] == "scene") return Route.sceneTitle(id[1])
    if (id.size == 2 && id[0] == "rule") {
        // A non-numeric or out-of-range index gives -1 or a missing entry, which falls back to the
        // generic rule label.
        val rule = state.settings.rules.getOrNull(id[1].toIntOrNull() ?: -1)
        return rule?.let { val set = if (it.isSet) "${T("规则集")} " else ""; set + Route.title(it) { s -> s } }
            ?: T("规则")
    }
    // Steps that are not scene or rule markers are labelled from substrings of the matched rule,
    // and anything else is shown as remaining traffic.
    return when {
        c.rule.contains("ip_is_private") -> T("局域网")
        c.rule.contains("hijack-dns") -> T("DNS 查询")
        else -> T("其余流量")
    }
}
