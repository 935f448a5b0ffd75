/*
 * Renders the settings screen and sends each edit to the place where that value lives. It reads
 * the shared settings object from Repo.state, several local values from Prefs flows, and
 * Updater.latest. Edits go out in three ways: patch() sends partial JSON to Repo.updateSettings;
 * Prefs setters save local values, some followed by Box.reloadIfRunning(); and the single `dialog`
 * key opens one of the helper dialogs drawn at the bottom. Backups run in two steps: export asks
 * for a password and then opens a file picker, while import opens a picker and, for an encrypted
 * file, parks its content in pendingRestore until a password is entered. The helper dialogs keep
 * their own input state and report through callbacks, and callers close them by clearing `dialog`.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.Notifier
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Updater
import dev.ralmevo.nextbox.libbox.Libbox
import dev.ralmevo.nextbox.ui.GlassScreen
import dev.ralmevo.nextbox.ui.Lang
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NavRow
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.RowDivider
import dev.ralmevo.nextbox.ui.Segmented
import dev.ralmevo.nextbox.ui.SettingsGroup
import dev.ralmevo.nextbox.ui.SwitchRow
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import dev.ralmevo.nextbox.ui.theme.parseHex
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Fixed swatch palette. The current accentColor is matched against these ignoring case, so a
 * stored colour outside this list leaves no swatch marked as selected.
 */
private val accents = listOf("#F472B6", "#60A5FA", "#34D399", "#A78BFA", "#FB923C")

/**
 * Preset test targets as name-to-URL pairs. testUrlLabel uses them to label the current URL, and
 * TestUrlDialog uses each name as its radio key next to the literal "custom" key.
 */
private val testUrls = listOf(
    "Google" to "https://www.google.com/generate_204",
    "Cloudflare" to "https://cp.cloudflare.com/generate_204",
)

/**
 * Interval choices in hours for subscription auto-update; 0 is the off value that autoLabel
 * handles.
 */
private val autoChoices = listOf(0, 6, 12, 24, 72)

/**
 * Language codes paired with display labels. The language row shows the label whose code matches
 * the stored preference, or an empty string for an unknown code.
 */
private val languages = listOf(
    "auto" to "跟随系统",
    "zh-CN" to "简体中文",
    "zh-TW" to "繁體中文",
    "en" to "English",
)

/**
 * Picks the wording by size: 0 or less means off, under 24 shows hours, and anything else shows
 * whole days by integer division. For example, 72 gives 3 days and 36 gives 1 day.
 */
private fun autoLabel(h: Int) = when {
    h <= 0 -> T("关闭")
    h < 24 -> T("每 %d 小时", h)
    else -> T("每 %d 天", h / 24)
}

private fun testUrlLabel(url: String): String =
    testUrls.firstOrNull { it.second == url }?.first ?: url.removePrefix("https://").removePrefix("http://")

// Non-blank lines that are not "#" comments.
private fun ruleCount(body: String): Int =
    body.lines().count { it.isNotBlank() && !it.trim().startsWith("#") }

/**
 * Takes two navigation callbacks, invoked by the per-app and custom-rules rows. Everything else is
 * handled inside the screen.
 */
@Composable
fun SettingsScreen(onPerApps: () -> Unit, onRules: () -> Unit) {
    val colors = Nb.c
    val context = LocalContext.current
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    // Settings rows show values from Repo.state, so after a patch a row changes only when Repo
    // emits the updated state, not at the moment it is tapped.
    val state by Repo.state.collectAsState()
    val settings = state.settings
    // These values live in Prefs rather than in the settings JSON, so their rows save through
    // Prefs setters instead of patch().
    val bypassCn by Prefs.bypassCn.collectAsState()
    val perAppList by Prefs.perAppList.collectAsState()
    val latencyMode by Prefs.latencyMode.collectAsState()
    val fakeIp by Prefs.fakeIp.collectAsState()
    val showApps by Prefs.showApps.collectAsState()
    val notifySpeed by Prefs.notifySpeed.collectAsState()
    val notifyStats by Prefs.notifyStats.collectAsState()
    val billingDay by Prefs.billingDay.collectAsState()
    val glass by Prefs.glass.collectAsState()
    val language by Prefs.language.collectAsState()
    val subAutoHours by Prefs.subAutoHours.collectAsState()
    val autoUpdate by Prefs.autoUpdate.collectAsState()
    val latest by Updater.latest.collectAsState()

    // Guards the update-check row so taps made while a check is running start no second check.
    var checking by remember { mutableStateOf(false) }
    // Password chosen in the export dialog, read once the target file is picked.
    var exportPassword by remember { mutableStateOf("") }
    // Encrypted backup waiting for its password.
    var pendingRestore by remember { mutableStateOf<String?>(null) }
    // Key of the open dialog, or null for none. The `when` at the end of this function maps each
    // key to its dialog, so at most one is shown at a time.
    var dialog by remember { mutableStateOf<String?>(null) }

    // Applies a partial settings update and shows the error, if any.
    fun patch(reload: Boolean = true, block: JsonObjectBuilder.() -> Unit) {
        // Runs in the composition-bound scope, so any save still running is cancelled with that
        // scope when the screen leaves composition.
        scope.launch {
            // The reload flag is forwarded to Repo. Connection, DNS and port edits use the default
            // true, while theme, accent and latency-test edits pass false. A failure without a
            // message falls back to a generic save-failed toast.
            val error = Repo.updateSettings(buildJsonObject(block), reload).exceptionOrNull()
            if (error != null) {
                toast(error.message ?: T("保存失败"))
            }
        }
    }

    // Opens a create-document picker for a JSON file. A null URI means the user cancelled, and
    // then nothing happens.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json"),
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            // exportPassword is read here, after the picker returns, so the export dialog must
            // store it before launching the picker. It may be an empty string if the field was
            // left blank.
            runCatching { Repo.exportBackup(context, uri, exportPassword) }
                .onSuccess { toast(T("已导出")) }
                .onFailure { toast(it.message ?: T("导出失败")) }
        }
    }

    // Opens an existing-document picker, and cancelling gives a null URI that is ignored.
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            // A non-null result is the still-encrypted backup content. Storing it in
            // pendingRestore makes the password dialog appear below, while a null result means the
            // restore already finished.
            runCatching { Repo.importBackup(context, uri) }
                .onSuccess { encrypted ->
                    if (encrypted != null) pendingRestore = encrypted else toast(T("已恢复"))
                }
                .onFailure { toast(it.message ?: T("恢复失败")) }
        }
    }

    // The column scrolls and adds the screen's top and bottom insets to its own margins, so the
    // first and last groups stay clear of the bars.
    GlassScreen({ Text(T("设置")) }) { insets ->
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = 16.dp,
                    top = insets.calculateTopPadding() + 4.dp,
                    end = 16.dp,
                    bottom = insets.calculateBottomPadding() + 16.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            SettingsGroup(T("连接")) {
                Column(Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
                    // Index 0 is VPN mode (tunEnabled true) and index 1 is proxy-only. Choosing
                    // one patches tunEnabled to `index == 0` with a reload.
                    Segmented(
                        listOf(T("VPN 模式"), T("仅代理")),
                        if (settings.tunEnabled) 0 else 1,
                        { index -> patch { put("tunEnabled", JsonPrimitive(index == 0)) } },
                    )
                    // The caption follows tunEnabled, and the proxy-only text includes the current
                    // mixedPort.
                    Text(
                        if (settings.tunEnabled) T("接管全部应用（或下方选中的应用）")
                        else T("只开启本地代理端口 %d，需要应用自己设置代理", settings.mixedPort),
                        Modifier.padding(start = 4.dp, top = 6.dp),
                        color = colors.muted,
                        style = NbType.small,
                    )
                }
                RowDivider()
                // The preference is saved before Box.reloadIfRunning() in the same coroutine, so a
                // reload that runs reads the new value.
                SwitchRow(T("绕过中国大陆"), T("全局代理和指定应用都遵守：国内网站和 IP 直连"), bypassCn) { enabled ->
                    scope.launch {
                        Prefs.setBypassCn(enabled)
                        Box.reloadIfRunning()
                    }
                }
                RowDivider()
                // Shows how many apps are in the per-app list and navigates through onPerApps.
                NavRow(
                    T("指定应用"),
                    T("路由模式为「指定应用」时，只有这些应用走 VPN"),
                    T("已选 %d 个", perAppList.size),
                    onPerApps,
                )
                RowDivider()
                // The count adds the active lines of all three rule bodies. For example, bodies
                // with 2, 0 and 1 non-comment lines show 3.
                NavRow(
                    T("自定义规则"),
                    T("指定哪些网站或应用直连、走代理或屏蔽"),
                    T(
                        "%d 条",
                        ruleCount(settings.directRules) + ruleCount(settings.proxyRules) + ruleCount(settings.blockRules),
                    ),
                    onRules,
                )
                RowDivider()
                // Ad blocking and IPv6 are settings fields, so they go through patch() with the
                // default reload.
                SwitchRow(T("屏蔽广告"), T("拦截 geosite-category-ads-all 广告域名"), settings.blockAds) { enabled ->
                    patch { put("blockAds", JsonPrimitive(enabled)) }
                }
                RowDivider()
                SwitchRow("IPv6", T("为 VPN 分配 IPv6 地址并解析 IPv6"), settings.enableIpv6) { enabled ->
                    patch { put("enableIpv6", JsonPrimitive(enabled)) }
                }
            }

            SettingsGroup(T("订阅")) {
                // Opens the interval choice dialog, and the value shown is the formatted
                // subAutoHours.
                NavRow(
                    T("自动更新订阅"),
                    T("打开 App 时和连接期间检查，超过这个时间就更新"),
                    autoLabel(subAutoHours),
                ) { dialog = "subAuto" }
            }

            SettingsGroup(T("通知栏")) {
                // The notification toggles only write Prefs and trigger no core reload.
                SwitchRow(T("常驻实时网速"), T("通知里显示上传 / 下载速度"), notifySpeed) { Prefs.setNotifySpeed(it) }
                RowDivider()
                SwitchRow(T("显示流量统计"), T("本次、今日和本月用量"), notifyStats) { Prefs.setNotifyStats(it) }
                RowDivider()
                // Day 1 uses its own string, and every other day is formatted into the numbered
                // string.
                NavRow(
                    T("每月结算日"),
                    T("「本月」用量从这一天开始计算"),
                    if (billingDay == 1) T("每月 1 日") else T("每月 %d 日", billingDay),
                ) { dialog = "billingDay" }
                // Notifier.permitted() is re-checked on each recomposition, and this row appears
                // only while it returns false.
                if (!Notifier.permitted()) {
                    RowDivider()
                    NavRow(T("通知未开启"), T("开启后才能在通知栏看到网速和流量"), T("去开启")) {
                        // Opens the system notification settings for this app, naming the package
                        // through the app-package extra.
                        context.startActivity(
                            Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                .putExtra("android.provider.extra.APP_PACKAGE", context.packageName),
                        )
                    }
                }
            }

            SettingsGroup(T("测速")) {
                Column(Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
                    // latencyMode is stored as "tcp" or "url". Any value other than "tcp" selects
                    // index 0, the URL test.
                    Segmented(
                        listOf(T("URL 测试"), T("TCP 测试")),
                        if (latencyMode == "tcp") 1 else 0,
                        { index -> Prefs.setLatencyMode(if (index == 1) "tcp" else "url") },
                    )
                    Text(
                        if (latencyMode == "tcp") T("TCP 测试只测到服务器的握手时间，更快但不代表节点可用。Hysteria2、TUIC 等 UDP 协议仍使用 URL 测试。")
                        else T("通过节点实际访问测试地址，结果最接近真实体验。"),
                        Modifier.padding(start = 4.dp, top = 6.dp),
                        color = colors.muted,
                        style = NbType.small,
                    )
                }
                RowDivider()
                // Shows the preset name or the scheme-less URL from testUrlLabel, and opens
                // TestUrlDialog.
                NavRow(T("测试地址"), T("URL 测试访问的地址"), testUrlLabel(settings.testUrl)) { dialog = "testUrl" }
                RowDivider()
                // Shows the timeout in milliseconds, and opens a numeric text dialog that checks
                // the range on submit.
                NavRow(T("超时时间"), T("超过这个时间算作失败"), T("%d 毫秒", settings.testTimeout)) {
                    dialog = "testTimeout"
                }
                RowDivider()
                NavRow(T("同时测试数"), T("一次并行测试的节点数"), settings.testConcurrency.toString()) {
                    dialog = "testConcurrency"
                }
            }

            SettingsGroup(T("性能")) {
                // Saves the preference and then reloads the core if it is running. Unlike the
                // bypass switch, this runs directly in the callback without a coroutine.
                SwitchRow(
                    "FakeIP",
                    T("代理的域名立即返回虚拟地址，省去一次经代理的 DNS 查询，打开网页更快"),
                    fakeIp,
                ) {
                    Prefs.setFakeIp(it)
                    Box.reloadIfRunning()
                }
                RowDivider()
                SwitchRow(
                    T("显示连接所属应用"),
                    T("「活动」页显示每个连接是哪个应用发起的，每个连接都要多查询一次，略增耗电"),
                    showApps,
                ) {
                    // Same save-then-reload order as FakeIP.
                    Prefs.setShowApps(it)
                    Box.reloadIfRunning()
                }
            }

            SettingsGroup(T("网络")) {
                // Both DNS rows show the raw stored strings. Their dialogs save any text with a
                // reload and do not check the format.
                NavRow(T("远程 DNS"), T("通过代理查询"), settings.remoteDns) { dialog = "remoteDns" }
                RowDivider()
                NavRow(T("直连 DNS"), T("国内域名和直连流量使用"), settings.directDns) { dialog = "directDns" }
                RowDivider()
                // The port row opens a numeric dialog limited to 1024–65535.
                NavRow(
                    T("本地代理端口"),
                    T("HTTP + SOCKS5 混合端口，仅代理模式或允许局域网连接时开启"),
                    settings.mixedPort.toString(),
                ) { dialog = "mixedPort" }
                RowDivider()
                // The LAN switch patches allowLan with the default reload.
                SwitchRow(T("允许局域网连接"), T("局域网内其他设备可以使用这台手机的代理端口"), settings.allowLan) { enabled ->
                    patch { put("allowLan", JsonPrimitive(enabled)) }
                }
                RowDivider()
                NavRow(T("更新规则集"), T("重新下载当前需要的规则集")) {
                    // The rule-set download runs in the screen scope and reports success or the
                    // error message in a toast.
                    scope.launch {
                        runCatching { Repo.updateRuleSets() }
                            .onSuccess { toast(T("规则集已更新")) }
                            .onFailure { toast(it.message ?: T("更新失败")) }
                    }
                }
            }

            SettingsGroup(T("外观")) {
                Column(Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
                    // themes and labels are parallel lists: the selected index maps back to the
                    // stored theme string, and an unknown stored theme falls back to index 0.
                    val themes = listOf("auto", "light", "dark")
                    val labels = listOf(T("跟随系统"), T("浅色"), T("深色"))
                    val selectedTheme = themes.indexOf(settings.theme).let { if (it < 0) 0 else it }
                    // The theme is patched without a reload.
                    Segmented(
                        labels,
                        selectedTheme,
                        { index -> patch(false) { put("theme", JsonPrimitive(themes[index])) } },
                    )
                }
                RowDivider()
                // The last argument is true only from API level 31, and that is the only condition
                // the row receives besides the glass preference itself.
                SwitchRow(
                    T("玻璃效果"),
                    T("导航栏、按钮和弹窗的模糊与折射；省电模式下自动关闭"),
                    glass,
                    { Prefs.setGlass(it) },
                    Build.VERSION.SDK_INT >= 31,
                )
                RowDivider()
                // The subtitle is null, and the value is the label matched from languages.
                NavRow(T("语言"), null, languages.firstOrNull { it.first == language }?.second ?: "") {
                    dialog = "language"
                }
                RowDivider()
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(T("主题色"), Modifier.weight(1f), color = colors.text, style = NbType.body)
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Each swatch compares itself to the stored accent and animates its ring
                        // between the text colour and transparent. Tapping a swatch patches
                        // accentColor without a reload.
                        for (hex in accents) {
                            val selected = hex.equals(settings.accentColor, ignoreCase = true)
                            val ring by animateColorAsState(
                                if (selected) colors.text else Color.Transparent,
                                label = "ring",
                            )
                            // This is fully qualified because the imported dev.ralmevo.nextbox.bg.Box
                            // would otherwise shadow the Compose layout Box.
                            androidx.compose.foundation.layout.Box(
                                Modifier
                                    .size(32.dp)
                                    .border(2.dp, ring, CircleShape)
                                    .padding(4.dp)
                                    .clip(CircleShape)
                                    .background(parseHex(hex))
                                    .clickable { patch(false) { put("accentColor", JsonPrimitive(hex)) } },
                                contentAlignment = Alignment.Center,
                            ) {
                                // Only the selected swatch draws the check icon.
                                if (selected) {
                                    Icon(NbIcons.Check, T("已选中"), Modifier.size(14.dp), tint = Color.White)
                                }
                            }
                        }
                    }
                }
            }

            SettingsGroup(T("数据")) {
                // Export first opens the password dialog; the file picker is launched from that
                // dialog's confirm action.
                NavRow(T("导出备份"), T("节点、订阅和设置，可以设置密码加密")) { dialog = "exportPw" }
                RowDivider()
                NavRow(T("从备份恢复"), T("也可以直接选择 Windows 版的 profiles.json")) {
                    importLauncher.launch(arrayOf("application/json", "text/plain", "*/*"))
                }
            }

            SettingsGroup(T("关于")) {
                // Catches every Throwable, so a URL that no activity can open simply does nothing.
                fun open(url: String) {
                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Throwable) {
                    }
                }

                // The version shown is a fixed literal, and tapping the row does nothing.
                NavRow("NextBox", T("基于 NekoBox / sing-box 的代理客户端"), "1.0.1") {}
                RowDivider()
                // Once Updater.latest holds a release, the subtitle names its version instead of
                // the default description.
                NavRow(
                    T("检查更新"),
                    latest?.let { T("有新版本 %s", it.version) } ?: T("与 GitHub Releases 上的最新版本比对"),
                    if (checking) T("检查中…") else "",
                ) {
                    // The flag is set before launching, so a second tap during the check falls
                    // through this test.
                    if (!checking) {
                        checking = true
                        scope.launch {
                            // runCatching keeps the outcome so checking can be cleared before
                            // either toast, and the row label resets even when the check throws.
                            val result = runCatching { Updater.check() }
                            checking = false
                            result
                                .onSuccess { release ->
                                    toast(if (release == null) T("已是最新版本") else T("有新版本 %s", release.version))
                                }
                                .onFailure { toast(it.message ?: T("检查失败")) }
                        }
                    }
                }
                RowDivider()
                SwitchRow(T("自动检查更新"), T("打开 App 时检查，有新版本会提醒"), autoUpdate) { Prefs.setAutoUpdate(it) }
                RowDivider()
                NavRow(T("官网"), "nextbox.example") { open("https://nextbox.example") }
                RowDivider()
                NavRow("GitHub", "github.com/example/NextBox-Android") {
                    open("https://github.com/example/NextBox-Android")
                }
                RowDivider()
                // The core version is read inside runCatching, and an empty value is shown if the
                // call throws.
                NavRow(
                    T("sing-box 内核"),
                    "with_gvisor · with_quic · with_utls",
                    runCatching { Libbox.version() }.getOrDefault(""),
                ) {}
            }
        }
    }

    // A local copy allows the null check to smart-cast and is the value the restore coroutine
    // captures. pendingRestore is cleared first, so the dialog closes at once while the restore
    // runs.
    val restoreRaw = pendingRestore
    if (restoreRaw != null) {
        PasswordDialog(
            T("输入备份密码"),
            T("这个备份文件是加密的。"),
            T("恢复"),
            { pendingRestore = null },
        ) { password ->
            pendingRestore = null
            scope.launch {
                runCatching { Repo.restoreBackup(restoreRaw, password) }
                    .onSuccess { toast(T("已恢复")) }
                    .onFailure { toast(it.message ?: T("恢复失败")) }
            }
        }
    }

    // Every branch clears `dialog` before acting, so the dialog closes even when the entered value
    // is rejected.
    when (dialog) {
        "exportPw" -> PasswordDialog(
            T("导出备份"),
            T("备份里有节点密码和订阅地址。设置密码后文件会被加密，恢复时需要输入；留空则不加密。"),
            T("导出"),
            { dialog = null },
        ) { password ->
            dialog = null
            // Stored before launching the picker because the export callback reads exportPassword
            // only after a file is chosen.
            exportPassword = password
            exportLauncher.launch("NextBox-backup.json")
        }

        "subAuto" -> ChoiceDialog(
            T("自动更新订阅"),
            autoChoices.map { it to autoLabel(it) },
            subAutoHours,
            { dialog = null },
        ) { hours ->
            dialog = null
            // The interval is saved to Prefs only and is not sent to Repo.
            Prefs.setSubAutoHours(hours)
        }

        "testTimeout" -> TextDialog(
            T("超时时间（毫秒）"),
            settings.testTimeout.toString(),
            "1000 - 30000",
            { dialog = null },
            true,
        ) { value ->
            dialog = null
            // The text arrives trimmed from TextDialog. Non-numbers and values outside 1000–30000
            // get a toast; for example, "500" and "abc" are both rejected.
            val timeout = value.toIntOrNull()
            if (timeout != null && timeout in 1000..30000) {
                patch(false) { put("testTimeout", timeout) }
            } else {
                toast(T("请输入 1000 到 30000"))
            }
        }

        "language" -> ChoiceDialog(
            T("语言"),
            languages,
            language,
            { dialog = null },
        ) { code ->
            dialog = null
            // The preference is saved and then Lang.apply() is called with the same code.
            Prefs.setLanguage(code)
            Lang.apply(code)
        }

        "testUrl" -> TestUrlDialog(settings.testUrl, { dialog = null }) { url ->
            dialog = null
            // TestUrlDialog only confirms http or https addresses, and the URL is patched without
            // a reload.
            patch(false) { put("testUrl", JsonPrimitive(url)) }
        }

        "directDns" -> TextDialog(
            T("直连 DNS"),
            settings.directDns,
            T("例如 223.5.5.5"),
            { dialog = null },
        ) { value ->
            dialog = null
            // Any trimmed text, even empty, is patched with a reload.
            patch { put("directDns", JsonPrimitive(value)) }
        }

        "testConcurrency" -> TextDialog(
            T("同时测试数"),
            settings.testConcurrency.toString(),
            "1 - 64",
            { dialog = null },
            true,
        ) { value ->
            dialog = null
            // Accepts 1–64, so "0" and "100" are rejected with a toast.
            val concurrency = value.toIntOrNull()
            if (concurrency != null && concurrency in 1..64) {
                patch(false) { put("testConcurrency", concurrency) }
            } else {
                toast(T("请输入 1 到 64"))
            }
        }

        "billingDay" -> TextDialog(
            T("每月结算日"),
            billingDay.toString(),
            "1 - 28",
            { dialog = null },
            true,
        ) { value ->
            dialog = null
            // Accepts 1–28, so a value such as 31 is rejected and the stored billing day stays
            // unchanged.
            val day = value.toIntOrNull()
            if (day != null && day in 1..28) {
                Prefs.setBillingDay(day)
            } else {
                toast(T("请输入 1 到 28"))
            }
        }

        "mixedPort" -> TextDialog(
            T("本地代理端口"),
            settings.mixedPort.toString(),
            "1024 - 65535",
            { dialog = null },
            true,
        ) { value ->
            dialog = null
            // Accepts 1024–65535, so "80" is rejected with the invalid-port toast.
            val port = value.toIntOrNull()
            if (port != null && port in 1024..65535) {
                patch { put("mixedPort", port) }
            } else {
                toast(T("端口无效"))
            }
        }

        "remoteDns" -> TextDialog(
            T("远程 DNS"),
            settings.remoteDns,
            T("例如 https://1.1.1.1/dns-query"),
            { dialog = null },
        ) { value ->
            dialog = null
            // Same behaviour as the direct DNS branch: unchecked text patched with a reload.
            patch { put("remoteDns", JsonPrimitive(value)) }
        }

        else -> {}
    }
}

/**
 * Shows one radio row per option, and tapping a row or its radio calls onSelect without closing
 * the dialog itself. The only button is cancel, since picking a row is the confirmation.
 */
@Composable
private fun <V> ChoiceDialog(
    title: String,
    options: List<Pair<V, String>>,
    selected: V,
    onDismiss: () -> Unit,
    onSelect: (V) -> Unit,
) {
    val colors = Nb.c
    NbAlertDialog(
        onDismiss,
        { TextButton(onDismiss) { Text(T("取消")) } },
        null,
        { Text(title) },
        {
            Column {
                for ((value, label) in options) {
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable { onSelect(value) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(value == selected, { onSelect(value) })
                        // A value equal to "auto" has its label passed through T, which for the
                        // languages list affects only the first entry. For Int options this
                        // comparison is always false.
                        Text(if (value == "auto") T(label) else label, color = colors.text, style = NbType.body)
                    }
                }
            }
        },
    )
}

/**
 * The password state starts empty each time the dialog enters composition. Confirm hands it over
 * untrimmed and possibly empty, and the caller decides what an empty password means.
 */
@Composable
private fun PasswordDialog(
    title: String,
    message: String,
    confirmLabel: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    var password by remember { mutableStateOf("") }
    NbAlertDialog(
        onDismiss,
        { TextButton({ onConfirm(password) }) { Text(confirmLabel) } },
        { TextButton(onDismiss) { Text(T("取消")) } },
        { Text(title) },
        {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(message, color = Nb.c.muted, style = NbType.small)
                OutlinedTextField(
                    password,
                    { password = it },
                    Modifier.fillMaxWidth(),
                    placeholder = { Text(T("密码")) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                )
            }
        },
    )
}

/**
 * Starts on the preset whose URL equals current. Otherwise it starts on "custom" with the text
 * field prefilled with current, and a preset start leaves the custom text empty.
 */
@Composable
private fun TestUrlDialog(current: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    val colors = Nb.c
    val preset = testUrls.firstOrNull { it.second == current }
    var selected by remember { mutableStateOf(preset?.first ?: "custom") }
    var custom by remember { mutableStateOf(if (preset == null) current else "") }
    NbAlertDialog(
        onDismiss,
        {
            TextButton({
                // The selected name is looked up among the presets, and if none matches, "custom"
                // is selected and its trimmed text is used.
                val url = testUrls.firstOrNull { it.first == selected }?.second ?: custom.trim()
                // Only http(s) addresses are accepted; anything else just closes the dialog.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    onConfirm(url)
                } else {
                    onDismiss()
                }
            }) { Text(T("确定")) }
        },
        { TextButton(onDismiss) { Text(T("取消")) } },
        { Text(T("测试地址")) },
        {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The custom entry has an empty URL, so the isNotEmpty check below shows no URL
                // line under it.
                val options = testUrls.map { it.first to it.second } + ("custom" to "")
                for ((name, url) in options) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .clickable { selected = name }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected == name, { selected = name })
                        Column {
                            Text(
                                if (name == "custom") T("自定义") else name,
                                color = colors.text,
                                style = NbType.body,
                            )
                            if (url.isNotEmpty()) {
                                Text(url, color = colors.muted, style = NbType.small)
                            }
                        }
                    }
                }
                // The field shows only while "custom" is selected. Its text stays in state when
                // another option is picked, so switching back restores it.
                if (selected == "custom") {
                    OutlinedTextField(
                        custom,
                        { custom = it },
                        Modifier.fillMaxWidth(),
                        placeholder = { Text("https://") },
                        singleLine = true,
                    )
                }
            }
        },
    )
}

/**
 * initial seeds the text state once through remember, so a later change to initial does not reset
 * text already in the field. Submit passes the trimmed text, and numeric only changes the keyboard
 * type, leaving range checks to the caller.
 */
@Composable
fun TextDialog(
    title: String,
    initial: String,
    hint: String,
    onDismiss: () -> Unit,
    numeric: Boolean = false,
    onSubmit: (String) -> Unit,
) {
    var text by remember { mutableStateOf(initial) }
    NbAlertDialog(
        onDismiss,
        { TextButton({ onSubmit(text.trim()) }) { Text(T("确定")) } },
        { TextButton(onDismiss) { Text(T("取消")) } },
        { Text(title) },
        {
            OutlinedTextField(
                text,
                { text = it },
                Modifier.fillMaxWidth(),
                placeholder = { Text(hint) },
                keyboardOptions = if (numeric) KeyboardOptions(keyboardType = KeyboardType.Number) else KeyboardOptions.Default,
                singleLine = true,
            )
        },
    )
}
