/*
 * Renders the home screen of a proxy client: a glass connect button, a status block with an
 * exit-IP check, a card for the chosen node or policy group, route settings, and traffic figures.
 * HomeScreen collects flows from Repo and Box and passes plain values down to private composables.
 * ExitLine, RouteSection and TrafficCard collect or poll Repo on their own. The layout drops
 * sections as the available height shrinks. Tapping a node or policy card sets NodesReveal.request
 * before calling onSettings, so the target is already set when the next screen reads it.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.ClipData
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.App
import dev.ralmevo.nextbox.R
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.Speed
import dev.ralmevo.nextbox.bg.Status
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.protocolName
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.FlagText
import dev.ralmevo.nextbox.ui.LocalBottomInset
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.Motion
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.NbSwitch
import dev.ralmevo.nextbox.ui.Segmented
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.backdropSource
import dev.ralmevo.nextbox.ui.flagOf
import dev.ralmevo.nextbox.ui.fmtBytes
import dev.ralmevo.nextbox.ui.fmtDuration
import dev.ralmevo.nextbox.ui.fmtSpeed
import dev.ralmevo.nextbox.ui.glass
import dev.ralmevo.nextbox.ui.rememberBackdrop
import dev.ralmevo.nextbox.ui.splitFlag
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * Each pair holds the routeMode value that is stored and sent to Repo.setRouteMode, then the label
 * key passed through T. List order sets the segment index in RouteSection.
 */
private val modes = listOf("global" to "全局代理", "rule" to "规则分流", "direct" to "全部直连")

/** 连接按钮：玻璃圆钮。连接中、断开中外圈脉冲；背后三团光斑随连接状态渐亮。 */
@Composable
private fun ConnectButton(status: Status, size: Dp, onClick: () -> Unit) {
    val c = Nb.c
    // Only Started counts as connected. Starting and Stopping both count as busy, which drives the
    // pulse ring and the faster light spin.
    val on = status == Status.Started
    val busy = status == Status.Starting || status == Status.Stopping
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // The low damping ratio makes the button overshoot slightly when it springs back from 0.93 to
    // 1 on release.
    val pressScale by animateFloatAsState(
        if (pressed) 0.93f else 1f,
        spring(dampingRatio = 0.45f, stiffness = 400f),
        label = "press",
    )
    // The translucent fill handed to glass becomes a stronger accent tint when connected. It stays
    // a faint card tint otherwise, slightly more opaque in light theme.
    val tint by animateColorAsState(
        if (on) c.accent.copy(alpha = 0.62f) else c.card.copy(alpha = if (c.dark) 0.30f else 0.40f),
        tween(450),
        label = "tint",
    )
    val solid by animateColorAsState(if (on) c.accent else c.card, tween(350), label = "solid")
    val paw by animateColorAsState(if (on) Color.White else c.accent, tween(350), label = "paw")
    // Multiplies every light's alpha. For example, when Stopped the accent light peaks at 0.85 ×
    // 0.4 = 0.34 alpha.
    val energy by animateFloatAsState(
        when (status) {
            Status.Started -> 1f
            Status.Starting, Status.Stopping -> 0.8f
            Status.Stopped -> 0.4f
        },
        tween(600),
        label = "energy",
    )
    // 光斑的旋转角
    var phase by remember { mutableFloatStateOf(0.6f) }
    // Restarts on every status change and advances phase by elapsed seconds times speed. A 16.7 ms
    // frame adds about 0.04 rad while busy and 0.01 rad otherwise. The loop runs until the effect
    // is cancelled. Seeding last from a first frame keeps the first delta from using an absolute
    // nanosecond timestamp.
    LaunchedEffect(status) {
        val speed = if (status == Status.Starting || status == Status.Stopping) 2.4f else 0.6f
        var last = withInfiniteAnimationFrameNanos { it }
        while (true) {
            val now = withInfiniteAnimationFrameNanos { it }
            phase += (now - last) / 1_000_000_000f * speed
            last = now
        }
    }
    val backdrop = rememberBackdrop()
    val accent2 = c.accent2
    val glow = lerp(c.accent, Color(0xFFFFC46B), 0.6f)

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize().backdropSource(backdrop)) {
            // r is half the button size, but the canvas fills the whole parent, so the lights
            // spill beyond the button edge and show through the glass.
            val r = size.toPx() / 2f

            // Draws a radial gradient circle centred at polar offset (angle, dist) from the canvas
            // centre. It fades from color × alpha × energy to transparent at radius.
            fun light(color: Color, alpha: Float, angle: Float, dist: Float, radius: Float) {
                val at = center + Offset(cos(angle) * dist, sin(angle) * dist)
                drawCircle(
                    Brush.radialGradient(listOf(color.copy(alpha = alpha * energy), Color.Transparent), at, radius),
                    radius,
                    at,
                )
            }

            // The three lights are offset by 2.1 rad, about a third of a turn, so they orbit
            // together and stay spread around the button.
            light(c.accent, 0.85f, phase, r * 0.72f, r * 1.2f)
            light(accent2, 0.7f, phase + 2.1f, r * 0.8f, r * 1.05f)
            light(glow, 0.55f, phase + 4.2f, r * 0.7f, r * 0.95f)
        }
        if (busy) {
            // The infinite transition exists only while busy, so the ring disappears as soon as
            // status settles.
            val transition = rememberInfiniteTransition(label = "pulse")
            val ring by transition.animateFloat(
                0f,
                1f,
                infiniteRepeatable(tween(1400, easing = LinearOutSlowInEasing)),
                label = "ring",
            )
            Box(
                Modifier.size(size)
                    .graphicsLayer {
                        // ring runs 0→1 every 1400 ms, so the ring scales from 1× to 1.24× while
                        // its alpha falls from 1 to 0.
                        val grow = ring * 0.24f + 1f
                        scaleX = grow
                        scaleY = grow
                        alpha = 1f - ring
                    }
                    .border(3.dp, c.accent, CircleShape)
            )
        }
        // The click uses no indication. Press feedback comes only from pressScale, which reads the
        // same interaction source. The glass effect samples the backdrop that the light canvas
        // above registers.
        Box(
            Modifier.size(size)
                .scale(pressScale)
                .glass(backdrop, size / 2, tint, solid, 12.dp, 24.dp)
                .clickable(interactionSource = interaction, indication = null, onClick = onClick)
                .semantics {
                    role = Role.Button
                    // The accessibility label flips to the disconnect action while connected.
                    contentDescription = T(if (on) "断开连接" else "连接")
                },
            contentAlignment = Alignment.Center,
        ) {
            Icon(painterResource(R.drawable.ic_stat_paw), null, Modifier.size(size * 0.5f), tint = paw)
        }
    }
}

/**
 * Callbacks: onConnect from the big button, onProfiles from the clipboard bar icon, onSettings
 * after a card tap, onRoute from the scope row. onExit is forwarded to StatusBlock as its
 * secondary action.
 */
@Composable
fun HomeScreen(
    onConnect: () -> Unit,
    onSettings: () -> Unit,
    onProfiles: () -> Unit,
    onRoute: () -> Unit,
    onExit: () -> Unit,
) {
    val c = Nb.c
    val state by Repo.state.collectAsState()
    val status by Box.status.collectAsState()
    val startedAt by Box.startedAt.collectAsState()
    val speed by Box.speed.collectAsState()
    val session by Box.session.collectAsState()
    val history by Box.history.collectAsState()
    val error by Box.error.collectAsState()
    val profiles by Repo.profiles.collectAsState()
    // The initial value is found synchronously in the loaded list, so the card is not empty on the
    // first frame. Repo.profile then replaces it whenever selectedId or the profile list changes.
    val selected by produceState(
        profiles.firstOrNull { it.id == state.selectedId },
        state.selectedId,
        profiles,
    ) {
        value = Repo.profile(state.selectedId)
    }
    val runningNode by Box.runningNode.collectAsState()
    val policies by Repo.policies.collectAsState()
    LaunchedEffect(state.selectedPolicy) {
        // A selectedPolicy of 0 means no group, so policies are loaded only when one is chosen.
        if (state.selectedPolicy != 0L) Repo.loadPolicies()
    }
    val policy = policies.firstOrNull { it.id == state.selectedPolicy }
    // 分组代理时显示的成员节点：运行中取正在用的节点，否则取分组里选中的（没选则第一个）
    val member by produceState<Profile?>(null, policy, profiles, runningNode, status) {
        // An id of 0 means no member, so member becomes null. Example: with a group chosen but
        // stopped, selected 0 and first node 42, the card shows profile 42.
        val id = when {
            policy == null -> 0L
            status == Status.Started && runningNode != 0L -> runningNode
            else -> policy.selected.takeIf { it != 0L } ?: policy.nodes.firstOrNull()?.id ?: 0L
        }
        value = if (id != 0L) Repo.profile(id) else null
    }
    val nodeId = runningNode
    // now ticks once a second only while Started. The elapsed time passed down is now − startedAt.
    // When status leaves Started the loop ends and now stays frozen, and StatusBlock then stops
    // showing a duration.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(status) {
        while (status == Status.Started) {
            now = System.currentTimeMillis()
            delay(1000)
        }
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Below 620 dp the top bar, and with it the clipboard icon, is replaced by a status-bar
        // spacer.
        val compact = maxHeight < 620.dp
        Column(Modifier.fillMaxSize()) {
            if (compact) {
                Spacer(Modifier.statusBarsPadding().height(8.dp))
            } else {
                TopBar(
                    "NextBox",
                    leading = {
                        Icon(
                            painterResource(R.drawable.ic_stat_paw),
                            null,
                            Modifier.padding(start = 16.dp, end = 10.dp).size(30.dp),
                            tint = c.accent,
                        )
                    },
                ) {
                    BarIcon(NbIcons.clipboard, T("从剪贴板导入"), onProfiles)
                }
            }
            BoxWithConstraints(
                Modifier.fillMaxSize()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = LocalBottomInset.current)
            ) {
                val h = maxHeight
                // Below 560 dp the spacing tightens. The same flag reaches StatusBlock as
                // activeSecondary, which shortens the block and shrinks the title.
                val tight = h < 560.dp
                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(if (tight) 8.dp else 12.dp)) {
                    BoxWithConstraints(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                        // Takes 78% of the weighted slot's height, capped at half the width and at
                        // 176 dp, and floored at 56 dp. For example, a 300 × 360 dp slot gives
                        // 234, capped to min(180, 176) = 176 dp.
                        val buttonSize = (maxHeight * 0.78f)
                            .coerceAtMost((maxWidth * 0.5f).coerceAtMost(176.dp))
                            .coerceAtLeast(56.dp)
                        ConnectButton(status, buttonSize, onConnect)
                    }
                    StatusBlock(status, now - startedAt, startedAt, error, nodeId, policy?.name, tight, onExit)
                    if (policy != null) {
                        PolicyCard(policy, member) {
                            // The reveal target names the group by its policy id so the next screen
                            // can find it.
                            NodesReveal.request.value = NodesReveal.Target(policy = policy.id)
                            onSettings()
                        }
                    } else {
                        NodeCard(selected) {
                            // With no node selected, nothing is written and only navigation
                            // happens.
                            selected?.let { NodesReveal.request.value = NodesReveal.Target(it.id) }
                            onSettings()
                        }
                    }
                    // Height thresholds: the route card appears from 380 dp. The traffic card uses
                    // a 48 dp chart from 560 dp and a 32 dp chart from 500 dp. The one-line
                    // summary appears from 416 dp, and below that no traffic is shown.
                    if (h >= 380.dp) RouteSection(onRoute)
                    val on = status == Status.Started
                    when {
                        h >= 560.dp -> TrafficCard(speed, session, history, on, 48.dp)
                        h >= 500.dp -> TrafficCard(speed, session, history, on, 32.dp)
                        h >= 416.dp -> TrafficLine(speed, session)
                    }
                }
            }
        }
    }
}

/** 落地信息：点击切换完整 IP 或查看问题详情，长按复制 IP；按 Repo 给的节奏定时重测。 */
@Composable
private fun ExitLine(nodeId: Long, session: Long, policyName: String?, onClick: () -> Unit) {
    val c = Nb.c
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    val exit by Repo.exit.collectAsState()
    // A stored result counts only if both nodeId and session match. A result left over from
    // another node or connection is treated as absent, which shows the checking state.
    val state = exit?.takeIf { it.nodeId == nodeId && it.session == session }
    var showFull by remember { mutableStateOf(false) }
    LaunchedEffect(nodeId, session) {
        // If a check is due right away and no info is held yet, the first refresh waits one
        // second. After that it polls at the interval Repo reports, with a floor of one second so
        // a zero delay cannot spin.
        if (Repo.exitDueIn(nodeId, session) == 0L && state?.info == null) delay(1000)
        Repo.refreshExit(nodeId, session)
        while (true) {
            delay(Repo.exitDueIn(nodeId, session).coerceAtLeast(1000L))
            Repo.refreshExit(nodeId, session)
        }
    }

    val info = state?.info
    // Exactly one of checking, broken, partial and ok is true. checking means no matching state,
    // or a check still running with no info yet. broken means no info or a node that does not
    // work. partial means it works but testError or error is set.
    val checking = state == null || (state.checking && info == null)
    val broken = !checking && (info == null || !info.nodeWorks)
    // info is non-null here because broken is false.
    val partial = !checking && !broken && (info!!.testError.isNotEmpty() || info.error.isNotEmpty())
    val ok = !checking && !broken && !partial
    var showDetail by remember { mutableStateOf(false) }
    val dot = when {
        checking -> c.muted
        broken -> c.bad
        partial -> c.mid
        else -> if (info!!.latency < 300) c.good else c.mid
    }
    val location = when {
        checking -> T("检测落地 IP…")
        broken -> T("节点连不上 · 点击查看")
        // testError is tested before partial so it gets its own message. The partial branch that
        // remains covers only a non-empty error.
        info!!.testError.isNotEmpty() -> T("节点可用，测试地址打不开 · 点击查看")
        partial -> T("节点可用 · %d ms · 查不到落地 IP", info.latency)
        else -> {
            // trim drops the leading space when flagOf returns nothing. The IP is masked unless
            // the user has toggled showFull.
            val head = "${flagOf(info.country)} ${if (showFull) info.ip else maskIp(info.ip)}".trim()
            // Example: asn 64500 and org "Example Networks, Inc." give "AS64500 Example Networks".
            // With asn 0 the part is left out, and listOfNotNull skips it.
            val asn = info.asn.takeIf { it > 0 }?.let {
                "AS$it" + if (info.org.isNotEmpty()) " " + shortOrg(info.org) else ""
            }
            listOfNotNull(head, asn, T("%d ms", info.latency)).joinToString(" · ")
        }
    }
    // policyName prefixes the line. From HomeScreen this is the policy group name, or nothing
    // without a group.
    val line = (if (policyName != null) "$policyName · " else "") + location
    Row(
        Modifier.clip(RoundedCornerShape(10.dp))
            .combinedClickable(
                onLongClick = {
                    if (ok) {
                        App.clipboard.setPrimaryClip(ClipData.newPlainText("NextBox", info!!.ip))
                        toast.ok(T("已复制"))
                    }
                },
                onClick = {
                    if (ok) showFull = !showFull
                    else if (!checking) showDetail = true
                },
            )
            .padding(horizontal = 8.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(7.dp).clip(CircleShape).background(dot))
        FlagText(
            text = line,
            modifier = Modifier.padding(start = 6.dp),
            color = if (broken) c.bad else if (partial) c.mid else c.muted,
            style = NbType.small.copy(fontSize = 13.sp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    // The dialog also requires info or a broken node, so it never opens while checking.
    if (showDetail && (info != null || broken)) {
        val detail = if (broken) {
            T("测试地址和备用地址都无法通过这个节点访问，节点可能已失效或在维护。\n\n原因：%s", info?.error ?: "")
        } else if (info!!.testError.isNotEmpty()) {
            T(
                "节点能正常使用，但通过它打不开测试地址（%s），所以改用备用地址测出了 %d ms。经 Cloudflare 中转的节点打不开 Cloudflare 的测试地址，可以换一个测试地址。",
                info.testError,
                info.latency,
            ) + (if (info.ip.isNotEmpty()) "\n\n" + T("落地 IP：%s", info.ip) else "")
        } else {
            T("节点能正常使用，延迟 %d ms，但查不到落地 IP。\n\n原因：%s", info.latency, info.error)
        }
        NbAlertDialog(
            onDismiss = { showDetail = false },
            confirm = {
                NbButton(T("重新检测"), {
                    showDetail = false
                    // The recheck runs in the composable's scope, so closing the dialog first does
                    // not cancel it.
                    scope.launch { Repo.refreshExit(nodeId, session, true) }
                })
            },
            dismiss = {
                if (!broken && info!!.testError.isEmpty()) {
                    NbButton(T("知道了"), { showDetail = false }, kind = BtnKind.Secondary)
                } else {
                    NbButton(T("测试地址设置"), {
                        showDetail = false
                        onClick()
                    }, kind = BtnKind.Secondary)
                }
            },
            title = { Text(T(if (broken) "节点连不上" else "节点可用")) },
            text = { Text(detail) },
        )
    }
}

@Composable
private fun StatusBlock(
    status: Status,
    elapsed: Long,
    startedAt: Long,
    error: String?,
    nodeId: Long,
    policyName: String?,
    tight: Boolean,
    onExit: () -> Unit,
) {
    val c = Nb.c
    var showError by remember { mutableStateOf(false) }
    // The fixed height keeps the cards below from shifting as the second line appears, changes or
    // vanishes.
    Column(
        Modifier.fillMaxWidth().height(if (tight) 46.dp else 52.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AnimatedContent(
            status,
            transitionSpec = { Motion.fadeIn() togetherWith Motion.fadeOut() },
            label = "status",
        ) { target ->
            val title = when (target) {
                // Elapsed milliseconds are clamped at zero, then whole seconds go to fmtDuration.
                // For example, 125400 ms becomes 125 s.
                Status.Started -> "${T("已连接")} · ${fmtDuration(elapsed.coerceAtLeast(0L) / 1000L)}"
                Status.Starting -> T("正在连接…")
                Status.Stopping -> T("正在断开…")
                Status.Stopped -> T("未连接")
            }
            Text(
                title,
                color = c.text,
                maxLines = 1,
                style = if (tight) NbType.title.copy(fontSize = 19.sp) else NbType.title,
            )
        }
        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            when (status) {
                Status.Started -> {
                    // Because startedAt is passed as the session, a reconnect starts a fresh exit
                    // check even on the same node.
                    ExitLine(nodeId, startedAt, policyName, onClick = onExit)
                }
                Status.Starting -> {
                    Text(
                        T("正在启动内核"),
                        color = c.muted,
                        maxLines = 1,
                        style = NbType.small.copy(fontSize = 13.sp),
                    )
                }
                // Nothing is shown under the title while stopping.
                Status.Stopping -> {
                }
                Status.Stopped -> {
                    // 启动失败时显示错误，点开看全文
                    Text(
                        error ?: T("点击连接"),
                        Modifier.padding(horizontal = 24.dp)
                            .let { if (error != null) it.clickable { showError = true } else it },
                        color = if (error != null) c.bad else c.muted,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = NbType.small.copy(fontSize = 13.sp),
                    )
                }
            }
        }
    }
    // The dialog needs both the flag and a present error text, and shows the untruncated message.
    if (showError && error != null) {
        NbAlertDialog(
            onDismiss = { showError = false },
            confirm = { NbButton(T("知道了"), { showError = false }) },
            title = { Text(T("连接失败")) },
            text = { Text(error) },
        )
    }
}

/** 分组代理卡：显示分组当前的成员节点，没有成员时显示分组名和节点数。 */
@Composable
private fun PolicyCard(ui: PolicyView, profile: Profile?, onClick: () -> Unit) {
    val c = Nb.c
    // The flag and display name are split from the member's name. With no member both are empty,
    // and the group name is used instead.
    val (flag, name) = profile?.let { splitFlag(it.name) } ?: ("" to "")
    NbCard(onClick = onClick, padding = PaddingValues(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(14.dp)).background(c.accentSoft),
                contentAlignment = Alignment.Center,
            ) {
                // The flag from the name comes first, then one derived from region, then a generic
                // layers icon.
                val shown = flag.ifEmpty { profile?.let { flagOf(it.region) } ?: "" }
                if (shown.isNotEmpty()) {
                    FlagText(shown, fontSize = 24.sp)
                } else {
                    Icon(NbIcons.layers, null, Modifier.size(22.dp), tint = c.accentInk)
                }
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    if (profile != null) name else ui.name,
                    color = c.text,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = NbType.bodyBold.copy(fontSize = 16.sp),
                )
                Text(
                    if (profile != null) "${protocolName(profile.type)} · ${T("分组代理")}"
                    else "${T("分组代理")} · ${T("%d 个节点", ui.nodes.size)}",
                    color = c.muted,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = NbType.small.copy(fontSize = 13.sp),
                )
            }
            // A latency of 0 is treated as unmeasured and hidden. Negative values still go to
            // LatencyText.
            if (profile != null && profile.latency != 0) {
                LatencyText(profile.latency, Modifier.padding(start = 8.dp))
            }
            Icon(NbIcons.chevron, null, Modifier.padding(start = 4.dp).size(20.dp), tint = c.muted)
        }
    }
}

/** 节点卡：当前选择的节点，点击进节点页。 */
@Composable
private fun NodeCard(profile: Profile?, onClick: () -> Unit) {
    val c = Nb.c
    val (flag, name) = profile?.let { splitFlag(it.name) } ?: ("" to "")
    NbCard(onClick = onClick, padding = PaddingValues(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(14.dp)).background(c.accentSoft),
                contentAlignment = Alignment.Center,
            ) {
                // Without any flag, the badge letters from the name are shown, or "?" when no
                // profile is selected.
                val shown = flag.ifEmpty { profile?.let { flagOf(it.region) } ?: "" }
                if (shown.isNotEmpty()) {
                    FlagText(shown, fontSize = 24.sp)
                } else {
                    Text(
                        profile?.let { badge(it.name) } ?: "?",
                        color = c.accentInk,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    if (profile != null) name else T("还没有选择节点"),
                    color = c.text,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = NbType.bodyBold.copy(fontSize = 16.sp),
                )
                Text(
                    profile?.let { protocolName(it.type) } ?: T("到「节点」页导入订阅或分享链接"),
                    color = c.muted,
                    maxLines = 1,
                    style = NbType.small.copy(fontSize = 13.sp),
                )
            }
            // As in PolicyCard, a latency of 0 hides the label.
            if (profile != null && profile.latency != 0) {
                LatencyText(profile.latency, Modifier.padding(start = 8.dp))
            }
            Icon(NbIcons.chevron, null, Modifier.padding(start = 4.dp).size(20.dp), tint = c.muted)
        }
    }
}

// 分流模式、绕过中国大陆开关和代理范围（点击进应用选择页）。
@Composable
private fun RouteSection(onClick: () -> Unit) {
    val c = Nb.c
    val scope = rememberCoroutineScope()
    val st by Repo.state.collectAsState()
    // Mode and bypass come from Repo settings. The app scope fields come from separate Prefs
    // flows.
    val mode = st.settings.routeMode
    val cn = st.settings.bypassCn
    val routeScope by Prefs.routeScope.collectAsState()
    val perAppList by Prefs.perAppList.collectAsState()
    val perAppMode by Prefs.perAppMode.collectAsState()
    NbCard(padding = PaddingValues(0.dp)) {
        Column {
            Segmented(
                modes.map { T(it.second) },
                modes.indexOfFirst { it.first == mode }.coerceAtLeast(0),
                { i -> scope.launch { Repo.setRouteMode(modes[i].first) } },
                Modifier.padding(start = 4.dp, top = 4.dp, end = 4.dp),
                40.dp,
            )
            // In direct mode nothing is proxied, so the bypass row is greyed out and its click is
            // disabled.
            val direct = mode == "direct"
            Row(
                Modifier.fillMaxWidth()
                    .heightIn(min = 50.dp)
                    .clickable(enabled = !direct) { scope.launch { Repo.setBypass(!(cn && mode == "rule")) } }
                    .padding(start = 16.dp, end = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    T("绕过中国大陆"),
                    Modifier.weight(1f),
                    color = if (!direct) c.text else c.muted,
                    style = NbType.body,
                )
                // The DNS chip and an "on" switch appear only when bypass is stored and the mode
                // is rule. In global mode the stored flag is kept but shown as off.
                if (cn && mode == "rule") {
                    ResolveDnsChip(st.settings.bypassResolve, Modifier.padding(end = 4.dp))
                }
                NbSwitch(
                    cn && mode == "rule",
                    { on -> scope.launch { Repo.setBypass(on) } },
                    enabled = !direct,
                    scale = 0.86f,
                )
            }
            HorizontalDivider(Modifier.padding(horizontal = 16.dp), color = c.line.copy(alpha = 0.5f))
            Row(
                Modifier.fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .clickable(onClick = onClick)
                    .padding(start = 16.dp, end = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(T("代理范围"), Modifier.weight(1f), color = c.text, style = NbType.body)
                Text(
                    when {
                        // Any scope other than "apps" covers every app. Under "apps", perAppMode
                        // "exclude" reads as excluded apps, and any other value as proxy-only. The
                        // count comes from perAppList.
                        routeScope != "apps" -> T("所有应用")
                        perAppMode == "exclude" -> T("排除 %d 个应用", perAppList.size)
                        else -> T("只代理 %d 个应用", perAppList.size)
                    },
                    color = c.muted,
                    maxLines = 1,
                    style = NbType.small,
                )
                Icon(NbIcons.chevron, null, Modifier.padding(start = 4.dp).size(16.dp), tint = c.muted)
            }
        }
    }
}

// 网速卡：上下行速度、趋势图，以及本次/今日/本月流量；连接时 5 秒、否则 30 秒刷新一次用量。
@Composable
private fun TrafficCard(speed: Speed, session: Speed, history: List<Speed>, on: Boolean, chartHeight: Dp) {
    val c = Nb.c
    var today by remember { mutableLongStateOf(0L) }
    var period by remember { mutableLongStateOf(0L) }
    // Keyed on on, so switching state restarts the loop. It fetches immediately and then waits 5 s
    // while connected or 30 s otherwise.
    LaunchedEffect(on) {
        while (true) {
            val report = Repo.usage()
            today = report.today.total
            period = report.period.total
            delay(if (on) 5000L else 30000L)
        }
    }
    NbCard(padding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)) {
        Row(Modifier.fillMaxWidth()) {
            // SpeedValue takes the small caption first and the large value second.
            SpeedValue(
                T("上传"),
                fmtSpeed(speed.up),
                Modifier.weight(1f),
                if (c.duo) c.accent2 else c.muted.copy(alpha = 0.7f),
            )
            SpeedValue(T("下载"), fmtSpeed(speed.down), Modifier.weight(1f), c.accent)
        }
        Spacer(Modifier.height(10.dp))
        // HomeScreen always passes 48 or 32 dp, so this guard only matters for other callers.
        if (chartHeight > 0.dp) {
            Sparkline(history, Modifier.fillMaxWidth().height(chartHeight))
        }
        Spacer(Modifier.height(10.dp))
        Row(Modifier.fillMaxWidth()) {
            Text(
                T("本次 %s", fmtBytes(session.up + session.down)),
                Modifier.weight(1f),
                color = c.muted,
                style = NbType.small,
            )
            Text(
                T("今日 %s · 本月 %s", fmtBytes(today), fmtBytes(period)),
                color = c.muted,
                style = NbType.small,
            )
        }
    }
}

// 矮屏用的单行网速。
@Composable
private fun TrafficLine(speed: Speed, smoothed: Speed) {
    // smoothed receives the session totals from HomeScreen, and up plus down gives the bytes used
    // this connection.
    val c = Nb.c
    NbCard(padding = PaddingValues(horizontal = 16.dp, vertical = 10.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("↑ " + fmtSpeed(speed.up), Modifier.weight(1f), color = c.text, style = NbType.bodyBold)
            Text("↓ " + fmtSpeed(speed.down), Modifier.weight(1f), color = c.text, style = NbType.bodyBold)
            Text(T("本次 %s", fmtBytes(smoothed.up + smoothed.down)), color = c.muted, style = NbType.small)
        }
    }
}

@Composable
private fun Sparkline(history: List<Speed>, modifier: Modifier) {
    val c = Nb.c
    // The value is coerced to 0..1 in yOf and scales every point's height above the baseline.
    val grow by animateFloatAsState(1f, tween(600), label = "grow")
    Canvas(modifier) {
        // At least two samples are needed, because the step width divides by size − 1.
        if (history.size < 2) return@Canvas
        // 纵轴上限至少 16 KB/s，免得空闲时的小波动被放大
        val peak = history.maxOf { max(it.up, it.down) }.coerceAtLeast(16384L).toFloat()
        // A fixed baseline is drawn one pixel above the bottom edge.
        drawLine(c.line, Offset(0f, size.height - 1f), Offset(size.width, size.height - 1f), strokeWidth = 2f)
        val pad = 3f

        // Maps 0 to the bottom minus pad and peak to the top plus pad. For example, with height
        // 100 and v = peak / 2, y = 100 − 3 − 47 = 50.
        fun yOf(v: Long): Float =
            size.height - pad - grow.coerceIn(0f, 1f) * ((size.height - 2f * pad) * (v.coerceIn(0L, peak.toLong()) / peak))

        fun line(values: List<Long>): Path {
            val path = Path()
            // Spacing by size − 1 puts the first sample at x = 0 and the last at the full width.
            val step = size.width / (values.size - 1)
            values.forEachIndexed { i, v ->
                val x = i * step
                val y = yOf(v)
                if (i == 0) {
                    path.moveTo(x, y)
                } else {
                    val py = yOf(values[i - 1])
                    // Both control points sit at the midpoint x, one at the previous y and one at
                    // the current y. The curve is flat at every sample and never overshoots
                    // between two neighbours.
                    val mx = ((i - 1) * step + x) / 2f
                    path.cubicTo(mx, py, mx, y, x, y)
                }
            }
            return path
        }

        // The clip keeps the round stroke caps from drawing outside the chart area.
        clipRect(0f, 0f, size.width, size.height) {
            drawPath(
                line(history.map { it.up }),
                if (c.duo) c.accent2 else c.muted.copy(alpha = 0.7f),
                style = Stroke(3f, cap = StrokeCap.Round, join = StrokeJoin.Round),
            )
            // Download is drawn second and thicker, so it sits on top where the lines cross.
            drawPath(
                line(history.map { it.down }),
                c.accent,
                style = Stroke(4.5f, cap = StrokeCap.Round, join = StrokeJoin.Round),
            )
        }
    }
}

@Composable
private fun SpeedValue(v: String, label: String, modifier: Modifier, dot: Color? = null) {
    Column(modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(v, color = Nb.c.muted, style = NbType.small)
            if (dot != null) {
                Box(Modifier.padding(start = 6.dp).size(7.dp).clip(CircleShape).background(dot))
            }
        }
        Text(label, color = Nb.c.text, style = NbType.big)
    }
}

@Composable
fun LatencyText(ms: Int, modifier: Modifier = Modifier, loss: String = "") {
    val c = Nb.c
    // A negative ms is a failure: loss is shown only when it equals the translated parse-failure
    // text, otherwise a timeout label. A value of 0 draws nothing. Otherwise the colour is good
    // under 150, middle under 300, and slow from 300 up.
    val (txt, color) = when {
        ms < 0 && loss.isNotEmpty() && loss == T("解析失败") -> loss to c.bad
        ms < 0 -> T("超时") to c.bad
        ms == 0 -> "" to c.muted
        ms < 150 -> "$ms ms" to c.good
        ms < 300 -> "$ms ms" to c.mid
        else -> "$ms ms" to c.slow
    }
    if (txt.isNotEmpty()) {
        Text(txt, modifier, color = color, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** 国家徽章：取 2 位国家码（中/英 tag 通吃）。 */
fun badge(tag: String): String {
    // mapOf keeps insertion order, so the first listed name found wins. "日本东京" matches 日本 and
    // yields JP.
    val map = mapOf(
        "香港" to "HK", "台湾" to "TW", "日本" to "JP", "东京" to "JP", "大阪" to "JP",
        "新加坡" to "SG", "美国" to "US", "韩国" to "KR", "首尔" to "KR", "英国" to "UK",
        "德国" to "DE", "法国" to "FR", "加拿大" to "CA", "澳大利亚" to "AU", "俄罗斯" to "RU",
        "印度" to "IN", "荷兰" to "NL", "土耳其" to "TR",
    )
    for ((k, v) in map) if (tag.contains(k)) return v
    // Matches a standalone two-capital token. "Node US 01" gives US, but "USA" or "us" give no
    // match.
    val iso = Regex("\\b([A-Z]{2})\\b").find(tag)?.groupValues?.get(1)
    // The fallback is the first two characters, uppercased. "abc" gives "AB", and blank input
    // gives "?".
    return iso ?: tag.trim().take(2).uppercase().ifEmpty { "?" }
}

/** 部分打码 IP：IPv4 → 203.•.•.7；IPv6 → 2001:•:1。 */
private fun maskIp(ip: String): String {
    ip.split(".").let { if (it.size == 4) return "${it[0]}.•.•.${it[3]}" }
    // Empty groups from "::" are dropped, so "2001:db8::1" splits into three groups and becomes
    // "2001:•:1". Input matching neither shape is returned unchanged.
    ip.split(":").filter { it.isNotEmpty() }.let { if (it.size >= 2) return "${it.first()}:•:${it.last()}" }
    return ip
}

/** 去掉公司类型标记（Inc/LLC/Ltd/Co./Corp/GmbH 等），只留机构名更短。 */
private fun shortOrg(name: String): String =
    name.replace(Regex("[,.]?\\s+(inc|llc|ltd|limited|co|corp|corporation|gmbh|s\\.?a|b\\.?v|pte|plc|ag|oy|ab|srl|sas|kk)\\b\\.?", RegexOption.IGNORE_CASE), "").trimEnd(',', '.', ' ')
