/*
 * The app's shell: five tabs on a glass nav bar, the overlays opened over them, the back handler,
 * the import, update and notification-permission dialogs, the toast host, and the connect and
 * import actions the screens call back into. Intents from MainActivity arrive here.
 */
package dev.ralmevo.nextbox.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.PowerManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import dev.ralmevo.nextbox.ui.theme.LocalNb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.draw.blur
import androidx.compose.foundation.Image
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import dev.ralmevo.nextbox.App
import dev.ralmevo.nextbox.BuildConfig
import dev.ralmevo.nextbox.CrashLog
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.Status
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Updater
import dev.ralmevo.nextbox.ui.screens.ActivityScreen
import dev.ralmevo.nextbox.ui.screens.ChainEditorScreen
import dev.ralmevo.nextbox.ui.screens.HomeScreen
import dev.ralmevo.nextbox.ui.screens.NodeEditorScreen
import dev.ralmevo.nextbox.ui.screens.NodesScreen
import dev.ralmevo.nextbox.ui.screens.PerAppScreen
import dev.ralmevo.nextbox.ui.screens.PolicyEditorScreen
import dev.ralmevo.nextbox.ui.screens.RouteTestScreen
import dev.ralmevo.nextbox.ui.screens.RuleSetScreen
import dev.ralmevo.nextbox.ui.screens.RulesScreen
import dev.ralmevo.nextbox.ui.screens.ScanScreen
import dev.ralmevo.nextbox.ui.screens.SettingsPagesScreen
import dev.ralmevo.nextbox.ui.screens.SettingsScreen
import dev.ralmevo.nextbox.ui.screens.UpdateDialogs
import dev.ralmevo.nextbox.ui.screens.UsageScreen
import dev.ralmevo.nextbox.ui.screens.copyToClipboard
import dev.ralmevo.nextbox.ui.theme.Nb
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the shell's state and passes it to the screens as callbacks. The saved tab and the overlay
 * pick what is drawn. Dialogs show while their state value is non-null or true. Intents, engine
 * errors, notices and crash reports are turned into toasts or dialogs. Connecting goes connect →
 * notification guide (at most once) → connectNow → VPN consent when needed → Box.start.
 */
@Composable
internal fun NextBoxApp(intents: MutableStateFlow<Intent?>) {
    val colors = Nb.c
    // The `!!` throws if this is composed outside an Activity, so the function must be hosted by
    // one.
    val activity = LocalActivity.current!!
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Only the tab is saveable, so it survives recreation. The overlay and every dialog flag use
    // plain remember and reset to closed.
    var tab by rememberSaveable { mutableStateOf(Tab.Home) }
    // Null draws the tab shell with its nav bar. A non-null value replaces the whole shell with
    // that overlay screen.
    var overlay by remember { mutableStateOf<Overlay?>(null) }
    var notifyGuide by remember { mutableStateOf(false) }
    // Text received from a VIEW or SEND intent that waits for the user to confirm it. Null or
    // blank shows no dialog.
    var externalImport by remember { mutableStateOf<String?>(null) }
    // The report kept from the last crash, read at the start and cleared, so it is offered once.
    var crash by remember { mutableStateOf(CrashLog.INSTANCE.pending().also { CrashLog.INSTANCE.clear() }) }
    // Remembered so that the same instance is provided through LocalToast on every recomposition.
    // Each toast is launched on the composition's scope, so plain callbacks can raise one without
    // suspending.
    val toast = remember { Toaster { data -> scope.launch { showToast(snackbar, data.text) } } }

    val glassPref by Prefs.glass.collectAsState()
    var powerSave by remember { mutableStateOf(false) }
    // Battery saver is read again on each resume, so a change made while the app was away takes
    // effect on return. It is not watched while the app stays resumed. Nothing needs undoing on
    // pause.
    LifecycleResumeEffect(null) {
        powerSave = activity.getSystemService(PowerManager::class.java).isPowerSaveMode
        onPauseOrDispose { }
    }
    // Glass effects need API 31 and are skipped while battery saver is on.
    val glassOn = glassPref && !powerSave && Build.VERSION.SDK_INT >= 31

    // Receives the result of the system's VPN consent screen. Only RESULT_OK starts the engine; a
    // refusal or back press just raises a toast.
    val vpnLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            Box.start(activity)
        } else {
            toast(T("\u9700\u8981\u5141\u8bb8 VPN \u8fde\u63a5\u624d\u80fd\u5f00\u542f VPN \u6a21\u5f0f"))
        }
    }

    // Starts without the notification check. It has two early exits. With no node selected (id 0)
    // and a route mode other than "direct", it toasts and switches to Nodes; in "direct" mode it
    // goes on with no node. With TUN on, VpnService.prepare returns null once consent exists, so
    // the engine starts at once. Otherwise the consent screen opens and vpnLauncher starts the
    // engine.
    fun connectNow() {
        val state = Repo.state.value
        if (state.selectedId == 0L && state.settings.routeMode != "direct") {
            toast(T("\u8bf7\u5148\u9009\u62e9\u4e00\u4e2a\u8282\u70b9"))
            tab = Tab.Nodes
            return
        }
        if (state.settings.tunEnabled) {
            val intent = VpnService.prepare(activity)
            if (intent != null) {
                vpnLauncher.launch(intent)
                return
            }
        }
        Box.start(activity)
    }

    // Works as a toggle: any status other than Stopped stops the engine instead of starting it. On
    // API 33+ without notification permission, the guide shows only while the "notify_guide" flag
    // is unset. Both of its buttons set the flag, so later connects skip it even if permission
    // stays denied.
    fun connect() {
        if (Box.status.value != Status.Stopped) {
            Box.stop()
            return
        }
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED &&
            !Prefs.shown("notify_guide")
        ) {
            notifyGuide = true
            return
        }
        connectNow()
    }

    // An address classified as "url" is added with an empty name after switching to Nodes.
    // Anything else goes through importText. Its success value is toasted and the Nodes tab
    // opened; a failure toasts its message, or a fixed text when the message is null.
    fun `import`(text: String) {
        // A subscription address is added on the Nodes tab, where its name prompt and notices
        // show; any other text is imported as share links.
        val found = Repo.classify(text)
        if (found.kind == "url") {
            tab = Tab.Nodes
            scope.launch { Repo.addAuto(found.url, "") }
            return
        }
        scope.launch {
            Repo.importText(text)
                .onSuccess {
                    toast(it)
                    tab = Tab.Nodes
                }
                .onFailure { toast(it.message ?: T("\u5bfc\u5165\u5931\u8d25")) }
        }
    }

    // Only the first clip item is read, and coerceToText turns a URI or intent item into text. A
    // missing clip, zero items or a null at any step gives "", which is reported as empty and not
    // imported.
    fun importClipboard() {
        val text = App.clipboard.primaryClip
            ?.takeIf { it.itemCount > 0 }
            ?.getItemAt(0)
            ?.coerceToText(activity)
            ?.toString() ?: ""
        if (text.isBlank()) {
            toast(T("\u526a\u8d34\u677f\u662f\u7a7a\u7684"))
            return
        }
        `import`(text)
    }

    // Connects whether the permission was granted or denied, since the permission only affects the
    // status notification.
    val notifyLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        connectNow()
    }

    // The flow is reset to null right after an intent is read, so each intent is handled once and
    // a restarted collector does not replay it. The null emission this causes is skipped at the
    // top. VIEW takes the data URI and SEND takes EXTRA_TEXT; a SEND without text leaves
    // externalImport null.
    LaunchedEffect(Unit) {
        intents.collect { value ->
            val intent = value ?: return@collect
            // Consume the event.
            intents.value = null
            if (intent.action == Intent.ACTION_VIEW && intent.data != null) {
                // Only reached when the intent carries data, so the import dialog gets the full
                // URI string.
                externalImport = intent.data.toString()
            } else if (intent.action == Intent.ACTION_SEND) {
                externalImport = intent.getStringExtra(Intent.EXTRA_TEXT)
            }
            // Deep-link via extras: navigate to the Nodes tab, and/or kick off a connect.
            when (intent.getStringExtra(MainActivity.EXTRA_TAB)) {
                "nodes" -> { overlay = null; tab = Tab.Nodes }
            }
            // connect() toggles, so an EXTRA_CONNECT intent that arrives while the engine runs
            // stops it. Auto-connect needs ACTION_MAIN, the preference on and a Stopped status,
            // and is skipped whenever EXTRA_CONNECT is set.
            if (intent.getBooleanExtra(MainActivity.EXTRA_CONNECT, false)) connect()
            // Settings' auto-connect: a launch from the launcher connects while nothing runs.
            else if (intent.action == Intent.ACTION_MAIN && Prefs.autoConnect.value && Box.status.value == Status.Stopped) connect()
        }
    }

    val error by Box.error.collectAsState()
    // Keyed on the error value, so each new non-null error toasts once. The same message twice in
    // a row does not toast again unless the error changes in between.
    LaunchedEffect(error) {
        val message = error
        if (message != null) {
            toast(T("\u8fde\u63a5\u5931\u8d25\uff1a") + message)
        }
    }

    // The engine's notice (auto-select switched the node, or the watch found none) is told as a
    // toast once, then cleared.
    val notice by Box.notice.collectAsState()
    // Clearing the notice after toasting sets it back to null. A later notice with the same text
    // is then a change again and toasts once more.
    LaunchedEffect(notice) {
        notice?.let { toast(it); Box.clearNotice() }
    }
    // What the background work on groups reports (a subscription added or not, an update, a
    // review) is told as a toast of its kind, whichever tab is drawn.
    LaunchedEffect(Unit) {
        // `ok` has three states: true uses the success style, false the error style, and null the
        // plain toast.
        Repo.notices.collect { n ->
            when (n.ok) {
                true -> toast.ok(n.text)
                false -> toast.error(n.text)
                null -> toast(n.text)
            }
        }
    }

    // Enabled only when there is something to close, so back on Home with no overlay falls to the
    // default handling. An open overlay closes first; otherwise any other tab returns to Home.
    BackHandler(overlay != null || tab != Tab.Home) {
        if (overlay != null) overlay = null else tab = Tab.Home
    }

    // The system navigation inset in dp. contentBottom adds the 64dp nav bar and 22dp of space: a
    // 24dp inset gives 110dp. The bar sits 10dp above the inset, so content ends 12dp above the
    // bar.
    val navBottom = with(LocalDensity.current) { WindowInsets.navigationBars.getBottom(this).toDp() }
    val contentBottom = navBottom + 64.dp + 22.dp

    // Every screen and dialog below reads the toast and the glass switch from these locals.
    CompositionLocalProvider(LocalToast provides toast, LocalGlass provides glassOn) {
        Box(Modifier.fillMaxSize().background(colors.bg)) {
            // An opening or changing overlay slides up from a third of its height while the old
            // content fades out in 150ms.
            AnimatedContent(
                targetState = overlay,
                transitionSpec = {
                    if (targetState != null) {
                        (slideInVertically(tween(260)) { it / 3 } + fadeIn(tween(200))) togetherWith fadeOut(tween(150))
                    } else {
                        // Closing fades the shell back in while the overlay slides a third of its
                        // height down and fades.
                        fadeIn(tween(200)) togetherWith (slideOutVertically(tween(240)) { it / 3 } + fadeOut(tween(200)))
                    }
                },
                label = "overlay"
            ) { current ->
                if (current != null) {
                    // Overlays draw their own background, because the shell with its wallpaper is
                    // not composed underneath them.
                    Box(Modifier.fillMaxSize()) {
                        GlowBackground(Modifier, 0.6f)
                        // Overlays have no nav bar, so their bottom inset is only the system
                        // inset.
                        CompositionLocalProvider(LocalBottomInset provides navBottom) {
                            when (current) {
                                is Overlay.Editor -> NodeEditorScreen(current.id) { overlay = null }
                                is Overlay.RouteTest -> RouteTestScreen(current.host, current.pkg) { overlay = Overlay.Rules }
                                // A null rule-set index is passed on as -1 and a null policy id as
                                // 0L.
                                Overlay.Rules -> RulesScreen(
                                    { overlay = null },
                                    { overlay = Overlay.RouteTest("", "") },
                                    { overlay = Overlay.PerApp },
                                    { index -> overlay = Overlay.RuleSet(index ?: -1) },
                                    { id -> overlay = Overlay.Policy(id ?: 0L) },
                                )
                                Overlay.PerApp -> PerAppScreen { overlay = null }
                                // The overlay is closed before the scanned text is imported, so a
                                // URL import lands on the Nodes tab with nothing covering it.
                                Overlay.Scan -> ScanScreen({ text ->
                                    overlay = null
                                    `import`(text)
                                }) { overlay = null }
                                is Overlay.Chain -> ChainEditorScreen(current.id, current.exit) { overlay = null }
                                is Overlay.Policy -> PolicyEditorScreen(current.id) { overlay = Overlay.Rules }
                                is Overlay.RuleSet -> RuleSetScreen(current.index) { overlay = Overlay.Rules }
                                is Overlay.Page -> SettingsPagesScreen(current.key) { overlay = null }
                            }
                        }
                    }
                } else {
                    // The tab content is drawn into the backdrop source. GlassNavBar is a sibling
                    // outside that box and takes the same backdrop, so the bar is not part of what
                    // it samples.
                    val backdrop = rememberBackdrop()
                    Box(Modifier.fillMaxSize()) {
                        Box(Modifier.fillMaxSize().backdropSource(backdrop)) {
                            GlowBackground()
                            // Settings' background image, centre-cropped and blurred as chosen; the
                            // cards turn translucent (the chosen opacity) so that it shows through.
                            val wallpaper = rememberWallpaper()
                            val bgOpacity by Prefs.bgOpacity.collectAsState()
                            val bgBlur by Prefs.bgBlur.collectAsState()
                            if (wallpaper != null) {
                                // Any blur value other than "none" or "strong" gets the 8dp middle
                                // radius.
                                val radius = when (bgBlur) { "none" -> 0.dp; "strong" -> 24.dp; else -> 8.dp }
                                Image(wallpaper, null, Modifier.fillMaxSize().blur(radius), contentScale = ContentScale.Crop)
                            }
                            // bgOpacity is a percentage: 60 makes cards 0.6 alpha. The changed
                            // copy goes only to the tab content; overlays and dialogs keep the
                            // original colors.
                            val cards = if (wallpaper == null) colors else colors.copy(card = colors.card.copy(alpha = bgOpacity / 100f))
                            CompositionLocalProvider(LocalBottomInset provides contentBottom, LocalNb provides cards) {
                                // The direction comes from the enum order. Moving to a later tab
                                // slides the new page in from the right by a twelfth of its width,
                                // and an earlier tab from the left.
                                AnimatedContent(
                                    targetState = tab,
                                    transitionSpec = {
                                        val direction = if (targetState.ordinal > initialState.ordinal) 1 else -1
                                        (fadeIn(tween(220)) + slideInHorizontally(tween(260)) { direction * it / 12 }) togetherWith
                                            fadeOut(tween(120))
                                    },
                                    label = "tab"
                                ) { page ->
                                    when (page) {
                                        // Home can connect, open Nodes, import the clipboard, open
                                        // per-app settings, and open the "test" settings page.
                                        Tab.Home -> HomeScreen(
                                            ::connect,
                                            { tab = Tab.Nodes },
                                            ::importClipboard,
                                            { overlay = Overlay.PerApp },
                                            { overlay = Overlay.Page("test") },
                                        )
                                        Tab.Nodes -> NodesScreen(
                                            { id -> overlay = Overlay.Editor(id) },
                                            ::importClipboard,
                                            { overlay = Overlay.Scan },
                                            { id, exit -> overlay = Overlay.Chain(id, exit) },
                                        )
                                        Tab.Usage -> UsageScreen()
                                        // The Activity tab opens a route test that is filled in
                                        // with the chosen host and package.
                                        Tab.Activity -> ActivityScreen { host, pkg -> overlay = Overlay.RouteTest(host, pkg) }
                                        Tab.Settings -> SettingsScreen(
                                            { overlay = Overlay.PerApp },
                                            { overlay = Overlay.Rules },
                                            { overlay = Overlay.Page(it) },
                                        )
                                    }
                                }
                            }
                        }
                        // Sits 10dp above the system inset with 16dp side margins. It is composed
                        // only while no overlay is open.
                        GlassNavBar(
                            tab,
                            backdrop,
                            { tab = it },
                            Modifier.align(Alignment.BottomCenter).padding(start = 16.dp, end = 16.dp, bottom = navBottom + 10.dp)
                        )
                    }
                }
            }
            // Toasts sit above the nav bar when the tabs show and just above the system inset when
            // an overlay is open.
            SnackbarHost(
                snackbar,
                Modifier.align(Alignment.BottomCenter).padding(bottom = if (overlay == null) contentBottom else navBottom)
            )
        }

        // A blank value counts as no import. Confirming clears the value before importing, so the
        // dialog cannot import twice.
        val pending = externalImport?.takeUnless { it.isBlank() }
        if (pending != null) {
            // Collected here so the group name in the prompt follows the current group. The name
            // falls back to "" when no group matches.
            val state by Repo.state.collectAsState()
            val groupName = state.groups.firstOrNull { it.id == state.currentGroupId }?.displayName ?: ""
            NbAlertDialog(
                { externalImport = null },
                {
                    TextButton(onClick = {
                        externalImport = null
                        `import`(pending)
                    }) { Text(T("导入")) }
                },
                { TextButton(onClick = { externalImport = null }) { Text(T("取消")) } },
                { Text(T("导入内容")) },
                {
                    // The preview is capped at 120 characters with an ellipsis appended: a
                    // 300-character link shows its first 120 and "…".
                    Text(
                        T("\u8981\u628a\u6536\u5230\u7684\u5185\u5bb9\u5bfc\u5165\u5230\u5206\u7ec4\u300c%s\u300d\u5417\uff1f", groupName) +
                            "\n\n" + pending.take(120) + (if (pending.length > 120) "\u2026" else "")
                    )
                }
            )
        }

        UpdateDialogs()

        // The dismiss request is ignored, so neither back nor an outside tap closes the guide.
        // Both buttons set the shown flag first, then request the permission (which connects
        // afterwards) or connect directly.
        if (notifyGuide) {
            NbAlertDialog(
                {},
                {
                    TextButton(onClick = {
                        notifyGuide = false
                        Prefs.markShown("notify_guide")
                        notifyLauncher.launch("android.permission.POST_NOTIFICATIONS")
                    }) { Text(T("去开启")) }
                },
                {
                    TextButton(onClick = {
                        notifyGuide = false
                        Prefs.markShown("notify_guide")
                        connectNow()
                    }) { Text(T("跳过")) }
                },
                { Text(T("通知权限")) },
                { Text(T("开启通知后可以在通知栏看到连接状态。")) }
            )
        }

        // Auto-select found no reachable node and the start gave up; the message says why.
        val noNode = Box.noNode.collectAsState().value
        // Both dismissing and the button clear the message in Box, which removes the dialog.
        if (noNode != null) {
            NbAlertDialog(
                { Box.clearNoNode() },
                { NbButton(T("知道了"), { Box.clearNoNode() }) },
                title = { Text(T("没有可用的节点")) },
                text = { Text(noNode) }
            )
        }

        // A subscription node's host failed to resolve: the subscription's node DNS, edited in its
        // 编辑订阅 dialog on the Nodes tab, is the way out.
        val lookupHint = Box.lookupHint.collectAsState().value
        // The hint is a pair of group id and host. Setting DNS clears the hint, closes any
        // overlay, switches to Nodes, and asks Repo to open that group's editor.
        if (lookupHint != null) {
            val (groupId, host) = lookupHint
            // Read once from the current state, not collected, so the name does not update while
            // the dialog is open.
            val groupName = Repo.state.value.groups.firstOrNull { it.id == groupId }?.displayName ?: ""
            NbAlertDialog(
                { Box.clearLookupHint() },
                {
                    NbButton(T("设置 DNS"), {
                        Box.clearLookupHint()
                        overlay = null
                        tab = Tab.Nodes
                        Repo.requestEditGroup(groupId)
                    })
                },
                { NbButton(T("知道了"), { Box.clearLookupHint() }, kind = BtnKind.Secondary) },
                { Text(T("节点地址解析失败")) },
                { Text(T("订阅「%s」的节点地址 %s 解析失败，可以给这个订阅设置节点域名 DNS。", groupName, host)) }
            )
        }

        // The last crash's report, offered once to copy.
        crash?.let { report ->
            NbAlertDialog(
                { crash = null },
                {
                    // The full report is copied, though the dialog text shows only its first 400
                    // characters.
                    NbButton(T("复制"), {
                        crash = null
                        copyToClipboard(report)
                        toast.ok(T("已复制"))
                    })
                },
                { NbButton(T("关闭"), { crash = null }, kind = BtnKind.Secondary) },
                { Text(T("上次运行时崩溃了")) },
                { Text(T("可以复制错误报告反馈给开发者。") + "\n\n" + report.take(400)) }
            )
        }
    }
}

/**
 * Draws the tab row over a glass surface fed by the shell's backdrop. A highlight pill animates to
 * the selected tab's slot, and each item reports taps through onSelect.
 */
@Composable
private fun GlassNavBar(tab: Tab, backdrop: Backdrop, onSelect: (Tab) -> Unit, modifier: Modifier = Modifier) {
    val colors = Nb.c
    val shape = RoundedCornerShape(32.dp)
    BoxWithConstraints(
        modifier
            .fillMaxWidth()
            .height(64.dp)
            .shadow(14.dp, shape, ambientColor = Color.Black.copy(alpha = 0.25f), spotColor = Color.Black.copy(alpha = 0.25f))
            .glass(backdrop, 32.dp)
    ) {
        // Items share the width evenly; the highlight pill slides under the selected one.
        val itemWidth = maxWidth / Tab.entries.size
        // The offset is the slot width times the tab's ordinal. With five entries on a 360dp bar,
        // slots are 72dp wide and the fifth tab's pill sits at 288dp. A damping ratio below 1 lets
        // it overshoot slightly.
        val indicatorX by animateDpAsState(itemWidth * tab.ordinal, spring(dampingRatio = 0.72f, stiffness = 400f), label = "nav")
        // The pill is inset 5dp with a 27dp corner, which is 32dp minus the inset, so its corners
        // follow the bar's outline.
        Box(
            Modifier
                .offset(x = indicatorX)
                .width(itemWidth)
                .fillMaxHeight()
                .padding(5.dp)
                .clip(RoundedCornerShape(27.dp))
                .background(colors.accentSoft.copy(alpha = if (colors.dark) 0.7f else 0.8f))
        )
        Row(Modifier.fillMaxSize()) {
            for (item in Tab.entries) {
                val selected = item == tab
                val tint by animateColorAsState(if (selected) colors.accentInk else colors.muted, label = "navc")
                // Each item takes equal weight, which matches itemWidth. The ripple is turned off,
                // so the sliding pill is the only selection feedback.
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(27.dp))
                        .selectable(
                            selected = selected,
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            enabled = true,
                            role = Role.Tab
                        ) { onSelect(item) },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The icon has no content description; the label below supplies the item's
                    // accessible text.
                    Icon(item.icon, null, Modifier.size(22.dp), tint = tint)
                    Text(
                        T(item.label),
                        color = if (selected) colors.text else colors.muted,
                        fontSize = 11.sp,
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
