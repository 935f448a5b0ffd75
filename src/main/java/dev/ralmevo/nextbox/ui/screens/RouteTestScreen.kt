/*
 * Lets the user type a host or IP, optionally pick the app that opens the connection, and see
 * which routing step would catch it and where the traffic would go. Each change to the input, the
 * app or the settings starts a 250 ms debounce and then a call to Repo.testRoute. The returned
 * RouteMatch is mapped to a position in a vertical list of steps: local network first, then each
 * visible rule, then the catch-all. A coroutine lights the steps one by one up to that position.
 * Once the animation reaches it, a result card explains the target and offers to draft a rule,
 * which opens AddRuleSheet through the draft state.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.RouteMatch
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.GlassScreen
import dev.ralmevo.nextbox.ui.LocalBottomInset
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.NbTextButton
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.flagged
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.delay

/**
 * Shows the route-test screen; title and route only seed the input and the package, because the
 * remember calls have no keys, so later changes to these parameters are ignored while the screen
 * stays composed.
 */
@Composable
fun RouteTestScreen(title: String, route: String, onBack: () -> Unit) {
    val colors = Nb.c
    val context = LocalContext.current
    // Both flows are collected as Compose state, so each emission recomposes; settings taken from
    // state is also a key of the test effect, so a settings change reruns the test.
    val state by Repo.state.collectAsState()
    val policies by Repo.policies.collectAsState()
    var input by remember { mutableStateOf(title) }
    var pkg by remember { mutableStateOf(route) }
    var result by remember { mutableStateOf<RouteMatch?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var sheetOpen by remember { mutableStateOf(false) }
    var draft by remember { mutableStateOf<RuleDraft?>(null) }
    // Starts as an empty list and is replaced once by InstalledApps.load; until then every label
    // and icon lookup falls back to the raw package name.
    val apps by produceState(emptyList<AppItem>()) {
        value = InstalledApps.load(context)
    }

    val item = apps.firstOrNull { it.pkg == pkg }
    // With no installed app matching pkg, the chip shows the package string itself.
    val label = item?.label ?: pkg

    val settings = state.settings
    // Decides how a match whose target is "final" is coloured and labelled: direct when the route
    // mode is "direct", otherwise the selected proxy node.
    val direct = settings.routeMode == "direct"
    val appLabel: (String) -> String = { p -> apps.firstOrNull { it.pkg == p }?.label ?: p }
    // Keyed by selectedId so the node label is recomputed only when the home-screen selection
    // changes; an empty label is replaced by generic localized text.
    val selectedLabel = remember(state.selectedId) { Repo.selectedNodeLabel() }.ifEmpty { T("首页选中的节点") }

    // Loads policies once on first composition so that policy targets can later be resolved to
    // group names and nodes.
    LaunchedEffect(Unit) { Repo.loadPolicies() }

    // Any change to input, pkg or settings cancels the running effect, including its delay, so
    // fast typing issues one testRoute call 250 ms after the last change; blank input clears both
    // result and error without calling Repo.
    LaunchedEffect(input, pkg, settings) {
        if (input.isBlank()) {
            result = null
            error = null
            return@LaunchedEffect
        }
        delay(250)
        // On success the match replaces any old error; on failure the result is cleared and the
        // exception message is kept, which may be null, in which case the hint text is shown
        // instead.
        Repo.testRoute(input, pkg)
            .onSuccess {
                result = it
                error = null
            }.onFailure {
                result = null
                error = it.message
            }
    }

    // The first lambda is the fixed header: the top bar plus a row holding the search field and
    // the app chip.
    GlassScreen({
        TopBar(T("试一试"), leading = { BarIcon(NbIcons.back, T("返回"), onBack) })
        Row(
            Modifier.padding(horizontal = 16.dp).padding(bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Uses a URI keyboard with a Done action; the placeholder is only an example host and
            // is never submitted as input.
            NbField(
                input,
                { input = it },
                Modifier.weight(1f),
                placeholder = { Text("chatgpt.com") },
                leadingIcon = { Icon(NbIcons.search, null, tint = colors.muted) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Done),
                singleLine = true,
                shape = RoundedCornerShape(22.dp)
            )
            Spacer(Modifier.width(8.dp))
            // App chip: opens the app picker
            Row(
                Modifier.height(52.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .border(1.dp, colors.line, RoundedCornerShape(22.dp))
                    .clickable { sheetOpen = true }
                    .padding(start = 6.dp, end = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An empty pkg means no app is chosen, so the chip shows a generic icon and label
                // instead of the app's icon and name.
                if (pkg.isEmpty()) {
                    Icon(NbIcons.apps, null, Modifier.padding(start = 6.dp).size(18.dp), tint = colors.muted)
                    Text(T("应用"), color = colors.muted, style = NbType.small)
                } else {
                    AppIcon(pkg, apps, 30.dp)
                    Text(label, Modifier.widthIn(max = 84.dp), color = colors.text, maxLines = 1, style = NbType.small)
                }
            }
        }
    }) { padding ->
        Column(
            Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = 16.dp,
                    top = padding.calculateTopPadding() + 4.dp,
                    end = 16.dp,
                    bottom = LocalBottomInset.current + 24.dp
                )
        ) {
            // Copied into a local val so the delegated result can be smart-cast to non-null in the
            // code below.
            val match = result
            if (match == null) {
                // With no match, this line shows the last error in the bad colour, or the usage
                // hint in muted colour when there is no error.
                Text(
                    error ?: T("输入一个网址（比如 chatgpt.com）或 IP，看看它会在哪一步被接住、从哪里出去。也可以选上发起连接的应用。"),
                    Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
                    color = if (error != null) colors.bad else colors.muted,
                    style = NbType.small
                )
            }

            // index is the rule's position in settings.rules, or -1 for the two fixed steps, which
            // lets a match's rule index be turned into a row position.
            data class Step(val title: String, val on: Boolean, val index: Int)

            // Layout of the list: the local-network step is always row 0 and the catch-all is
            // always the last row; rules hidden by Route.hiddenStep get no row but keep their
            // original index in their Step.
            val steps = buildList {
                add(Step(T("局域网和本机地址"), true, -1))
                settings.rules.forEachIndexed { index, rule ->
                    if (!Route.hiddenStep(rule)) {
                        val name = when (rule.kind) {
                            "ads" -> T("屏蔽广告")
                            "scene" -> Route.sceneTitle(rule.values.firstOrNull() ?: "")
                            else -> Route.title(rule, appLabel)
                        }
                        // Disabled rules still get a row, so the path can show them as skipped.
                        add(Step(name, Route.active(settings, rule), index))
                    }
                }
                add(Step(T("其余流量"), true, -1))
            }
            val last = steps.lastIndex

            // Position of the step for a rule index; falls back to the last step
            fun stepOf(ruleIndex: Int): Int = steps.indexOfFirst { it.index == ruleIndex }.takeIf { it > 0 } ?: last

            // Maps the match to a row through stepOf, which ignores row 0 and falls back to the
            // last row. With rules [A, B (hidden), C] the rows are LAN, A(0), C(2), catch-all:
            // rule 2 maps to row 2, and rule 1 maps to row 3 because it has no row. If no "ads"
            // rule exists, indexOfFirst gives -1, which first matches row 0; that is rejected by
            // takeIf and also falls back to the last row.
            val hit = if (match == null) -1 else when (match.step) {
                "ads" -> stepOf(settings.rules.indexOfFirst { it.kind == "ads" })
                "lan" -> 0
                "rule" -> stepOf(match.rule)
                "scene" -> stepOf(settings.rules.indexOfFirst { it.kind == "scene" && it.values.firstOrNull() == match.scene })
                else -> last
            }

            // Counts how many rows the animation has lit so far; -1 means none.
            var litIndex by remember { mutableIntStateOf(-1) }
            // Light the steps one by one up to the hit step
            LaunchedEffect(hit, match?.target) {
                // The effect is keyed by hit and the match target, so a new result restarts
                // lighting from row 0, while a cleared result resets the count.
                if (match == null) {
                    litIndex = -1
                    return@LaunchedEffect
                }
                if (hit < 0) return@LaunchedEffect
                // Waits 70 ms after each row before the hit and none at the hit: with hit 3, rows
                // 0, 1, 2 and 3 light within about 210 ms.
                for (i in 0..hit) {
                    litIndex = i
                    delay(if (i == hit) 0L else 70L)
                }
            }
            // done turns true only when lighting has reached the hit row; it gates the hit
            // highlight and the result card, while reached caps how far the connector lines are
            // coloured.
            val done = match != null && litIndex >= hit
            val reached = if (match == null) -1 else minOf(litIndex, hit)

            steps.forEachIndexed { i, step ->
                val isHit = done && i == hit
                val on = step.on
                // Only row 0 is tagged as the local-network step; it takes the direct colours when
                // hit.
                val tag = if (i == 0) "lan" else ""
                // Only the hit row carries the match target; other rows get an empty target and
                // keep the default colours.
                val target = if (match != null && i == hit) match.target else ""
                // Colour choice for the hit row: the "final" target follows the route mode, the
                // LAN row uses the direct colours, and any other target takes the second value of
                // RuleUi.targetColors; the soft background below takes the first value.
                val accent = when {
                    !isHit -> colors.accent
                    target == "final" -> if (direct) RuleUi.targetColors("direct", colors).second else colors.accentInk
                    tag == "lan" -> RuleUi.targetColors("direct", colors).second
                    else -> RuleUi.targetColors(target, colors).second
                }
                val soft = when {
                    !isHit -> colors.card
                    target == "final" -> if (direct) RuleUi.targetColors("direct", colors).first else colors.accentSoft
                    tag == "lan" -> RuleUi.targetColors("direct", colors).first
                    else -> RuleUi.targetColors(target, colors).first
                }
                // A row counts as passed only once it lies before the hit and has already been
                // lit, so notes and dot styles appear in step with the animation.
                val passed = match != null && i < hit && i <= litIndex
                // Order matters: the hit check comes first, and a passed row that is turned off
                // reads as skipped rather than not matched; rows before the hit that are not yet
                // lit get no note.
                val note = if (match != null) {
                    when {
                        isHit -> T("在这一步接住")
                        !on && passed -> T("没开，跳过")
                        passed -> T("没匹配，继续")
                        i > hit -> T("不再经过")
                        else -> ""
                    }
                } else {
                    ""
                }
                // The dot grows from 14 dp to 22 dp on the hit row, and the change is animated.
                val dot by animateDpAsState(if (isHit) 22.dp else 14.dp, label = "dot")
                // Rows after the hit fade their background to half alpha; the hit row uses its
                // soft target colour.
                val bg by animateColorAsState(
                    if (isHit) soft else colors.card.copy(alpha = if (!passed && match != null && i > hit) 0.5f else 1f),
                    label = "bg"
                )
                val lineColor by animateColorAsState(if (isHit) accent else colors.cardBorder, label = "line")

                // Minimum intrinsic height lets the left column fill the card's height, so the
                // connector lines run the full height of each row.
                Row(Modifier.height(IntrinsicSize.Min)) {
                    Column(
                        Modifier.width(26.dp).fillMaxHeight(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        val strong = colors.accentStrong.copy(alpha = 0.7f)
                        val line = colors.line
                        // The upper connector is (22 dp - dot)/2 + 11 dp tall: 15 dp above a 14 dp
                        // dot and 11 dp above a 22 dp dot, so the dot's centre stays 22 dp from
                        // the top whatever its size.
                        Box(
                            Modifier.width(2.dp)
                                .height((22.dp - dot) / 2 + 11.dp)
                                .background(
                                    when {
                                        // Row 0 has no line above it; upper segments are coloured
                                        // up to and including the reached row.
                                        i == 0 -> Color.Transparent
                                        match != null && i <= reached -> strong
                                        else -> line
                                    }
                                )
                        )
                        Box(
                            Modifier.size(dot)
                                .clip(CircleShape)
                                .background(
                                    when {
                                        isHit -> accent
                                        passed -> colors.card
                                        else -> colors.line.copy(alpha = 0.4f)
                                    }
                                )
                                .border(
                                    2.dp,
                                    when {
                                        isHit -> accent
                                        passed -> colors.accentStrong
                                        else -> colors.line
                                    },
                                    CircleShape
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            if (isHit) {
                                Icon(NbIcons.check, null, Modifier.size(12.dp), tint = Color.White)
                            }
                        }
                        // The lower connector takes the remaining height; it is coloured only
                        // while i < reached, so the segment below the hit row stays plain, and the
                        // last row has none.
                        Box(
                            Modifier.width(2.dp)
                                .weight(1f)
                                .background(
                                    when {
                                        i == last -> Color.Transparent
                                        match != null && i < reached -> strong
                                        else -> line
                                    }
                                )
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    // Rows past the hit are dimmed a second time, through alpha on the whole card,
                    // on top of their faded background.
                    Row(
                        Modifier.weight(1f)
                            .padding(vertical = 2.dp)
                            .heightIn(min = 42.dp)
                            .alpha(if (match != null && i > hit) 0.55f else 1f)
                            .clip(RoundedCornerShape(14.dp))
                            .background(bg)
                            .border(1.dp, lineColor, RoundedCornerShape(14.dp))
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            step.title,
                            Modifier.weight(1f),
                            color = colors.text,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = NbType.body.copy(
                                fontSize = 13.5.sp,
                                fontWeight = if (isHit) FontWeight.Bold else FontWeight.Normal
                            )
                        )
                        Text(
                            note,
                            color = if (isHit) accent else colors.muted,
                            style = NbType.small.copy(
                                fontSize = 11.5.sp,
                                fontWeight = if (isHit) FontWeight.Bold else FontWeight.Normal
                            )
                        )
                    }
                }
            }

            // The card appears only when done is true. Its content stays composed while the exit
            // animation runs, so the null check inside is still needed.
            AnimatedVisibility(
                done,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically()
            ) {
                if (match != null) {
                    Column {
                        Spacer(Modifier.height(14.dp))
                        // A "final" target is turned into direct or proxy by the route mode, so
                        // the pill and the label show the real exit.
                        val target = if (match.target == "final") {
                            if (direct) "direct" else "proxy"
                        } else {
                            match.target
                        }
                        val targetLabel = when {
                            target == "proxy" -> selectedLabel
                            target.startsWith("policy:") -> {
                                // Looks up the policy group by the id taken from the target; an
                                // unknown id leaves view null, and then no node is shown.
                                val view = policies.firstOrNull { it.id == RuleUi.policyId(target) }
                                // Selected node of the group, else the one with the lowest known latency
                                val node = view?.nodes?.firstOrNull { it.id == view.selected }
                                    ?: view?.nodes?.minByOrNull { if (it.latency > 0) it.latency else Int.MAX_VALUE }
                                T("分组代理 %s", view?.name ?: "") +
                                    (if (node != null) " · " + flagged(node.name, node.region) else "")
                            }
                            else -> RuleUi.targetLabel(target, policies)
                        }
                        // Describes the matched value: packages use the installed app's label, and
                        // geosite values use the label of the first service whose geosite list
                        // contains the value; otherwise the raw value is quoted.
                        val what = when (match.kind) {
                            "package" -> T("应用「%s」", apps.firstOrNull { it.pkg == match.value }?.label ?: match.value)
                            "geosite" -> T(
                                "「%s」",
                                RuleUi.services.firstOrNull { it.geosite.contains(match.value) }?.let { T(it.label) }
                                    ?: match.value
                            )
                            else -> T("「%s」", match.value)
                        }
                        // Explains the result from the match's step; the catch-all explanation
                        // also depends on the route mode.
                        val reason = when (match.step) {
                            "ads" -> T("在广告域名列表里，被「屏蔽广告」拦下。")
                            "lan" -> T("这是局域网地址（比如家里的路由器），总是直连。")
                            "final" -> when (settings.routeMode) {
                                "direct" -> T("现在是全部直连。")
                                "global" -> T("现在是全局代理，规则不生效，走首页选中的节点。")
                                else -> T("前面每一步都没匹配到，走首页选中的节点。")
                            }
                            "scene" -> T("被「%s」接住。", Route.sceneTitle(match.scene))
                            else -> {
                                // getOrNull guards against a rule index that is outside the
                                // current rules list, which then gives an empty title.
                                val ruleTitle = settings.rules.getOrNull(match.rule)?.let { Route.title(it, appLabel) } ?: ""
                                T("命中「%s」：%s", ruleTitle, what) +
                                    if (match.kind == "package") "\n" + T("这个应用的所有连接都按这条走，不看网址。") else ""
                            }
                        }
                        // Adds a line for the address resolved over direct DNS and a line for the
                        // match's own note, only when each one is non-empty.
                        val text = reason +
                            (if (match.resolved.isNotEmpty()) "\n" + T("按 IP 判断的步骤用直连 DNS 解析出的 %s", match.resolved) else "") +
                            (if (match.note.isNotEmpty()) "\n" + match.note else "")
                        NbCard(padding = PaddingValues(16.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    T("结果"),
                                    Modifier.weight(1f),
                                    color = colors.muted,
                                    style = NbType.bodyBold.copy(fontSize = 13.sp)
                                )
                                TargetPill(target, policies, tagsOverride = targetLabel)
                            }
                            Text(
                                text,
                                Modifier.padding(top = 8.dp),
                                color = colors.text,
                                style = NbType.body.copy(fontSize = 13.5.sp)
                            )
                            // Setting draft opens AddRuleSheet at the end of the screen. The host
                            // draft is given the opposite target: a direct result proposes proxy,
                            // and any other result proposes direct.
                            NbTextButton(T("想换个走法？加一条规则"), {
                                draft = if (pkg.isNotEmpty() && input.isBlank()) {
                                    RuleDraft(1, apps = setOf(pkg), target = "direct")
                                } else {
                                    RuleDraft(0, hostOf(input), target = if (target == "direct") "proxy" else "direct")
                                }
                            }, arrow = true)
                        }
                    }
                }
            }
        }
    }

    // The app picker dialog; its dismiss action and both picking paths all close it by clearing
    // sheetOpen.
    if (sheetOpen) {
        NbAlertDialog(
            { sheetOpen = false },
            {
                // Clears the chosen app, which reruns the test effect without a package.
                NbButton(T("不指定应用"), {
                    pkg = ""
                    sheetOpen = false
                })
            },
            title = { Text(T("选一个应用")) },
            text = {
                Box(Modifier.fillMaxWidth().height(420.dp)) {
                    // Single-choice picker fed with the current package. Subtracting the old
                    // package keeps the new pick: a returned set {old, new} yields new, and a set
                    // holding only old yields an empty string, which clears the choice.
                    AppChooser(
                        pkg.takeIf { it.isNotEmpty() }?.let { setOf(it) } ?: emptySet(),
                        { set ->
                            pkg = (set - pkg).firstOrNull() ?: ""
                            sheetOpen = false
                        },
                        contentPadding = PaddingValues(0.dp)
                    )
                }
            }
        )
    }

    // AddRuleSheet is composed while draft is non-null; its dismiss callback clears draft, which
    // removes it.
    draft?.let { d -> AddRuleSheet(d) { draft = null } }
}
