/*
 * The settings pages the Settings tab opens through the shell's Page overlay, one per key in
 * SettingsPages: auto-select, node tests, notifications, backup and restore, advanced and about.
 * Each page is a glass screen with a back bar and grouped rows. Settings kept by the core go
 * through patch as a partial JSON object, device-local options straight through Prefs. A row that
 * needs input sets one dialog key, and the when at the end turns that key into the dialog.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.BuildConfig
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.Notifier
import dev.ralmevo.nextbox.data.BackupParts
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Updater
import dev.ralmevo.nextbox.libbox.Libbox
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.GlassScreen
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NavRow
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.RowDivider
import dev.ralmevo.nextbox.ui.Segmented
import dev.ralmevo.nextbox.ui.SettingsGroup
import dev.ralmevo.nextbox.ui.SwitchRow
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Preset test addresses as label-to-URL pairs. The label is also the radio key in TestUrlDialog,
 * which treats any URL not found here as a custom address.
 */
private val testUrls = listOf(
    "Google" to "https://www.google.com/generate_204",
    "Cloudflare" to "https://cp.cloudflare.com/generate_204",
)

private fun testUrlLabel(url: String): String =
    testUrls.firstOrNull { it.second == url }?.first ?: url.removePrefix("https://").removePrefix("http://")

/** 设置的二级页面；[key] 取自 [SettingsPages]。 */
@Composable
fun SettingsPagesScreen(key: String, onBack: () -> Unit) {
    val colors = Nb.c
    val context = LocalContext.current
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    // Core settings come from Repo.state and are changed through patch. The options collected
    // below come from Prefs flows and are changed by calling the Prefs setters directly.
    val state by Repo.state.collectAsState()
    val settings = state.settings
    val autoSelect by Prefs.autoSelect.collectAsState()
    val autoSelectAll by Prefs.autoSelectAll.collectAsState()
    val autoSelectWatch by Prefs.autoSelectWatch.collectAsState()
    val autoSelectTimeout by Prefs.autoSelectTimeout.collectAsState()
    val fakeIp by Prefs.fakeIp.collectAsState()
    val showApps by Prefs.showApps.collectAsState()
    val notifySpeed by Prefs.notifySpeed.collectAsState()
    val notifyStats by Prefs.notifyStats.collectAsState()
    val billingDay by Prefs.billingDay.collectAsState()
    val autoUpdate by Prefs.autoUpdate.collectAsState()
    val latest by Updater.latest.collectAsState()

    // True while an update check runs. It drives the "检查中…" label and blocks repeat taps on the
    // check-update row, and checkForUpdates sets it back to false.
    val checking = remember { mutableStateOf(false) }
    // Backup sections to export, the password typed twice, and whether an export is running.
    val nodes = remember { mutableStateOf(true) }
    val rules = remember { mutableStateOf(true) }
    val other = remember { mutableStateOf(true) }
    val look = remember { mutableStateOf(true) }
    val pass = remember { mutableStateOf("") }
    val pass2 = remember { mutableStateOf("") }
    // Set just before the save picker opens and cleared by the launcher on cancel or at the end of
    // exportBackupAndNotify, so the export button stays disabled for the whole export. These
    // remembered values reset when the page leaves composition: all four toggles turn on and both
    // password fields empty.
    val busy = remember { mutableStateOf(false) }
    // Encrypted backup waiting for its password, and the password given for it.
    var pendingRestore by remember { mutableStateOf<String?>(null) }
    // Kept as a MutableState because importBackupAndNotify reads its value itself when it runs.
    // Only the password dialog sets it.
    val restorePassword = remember { mutableStateOf("") }
    // Null means no dialog. The when at the end maps each string key to one dialog, an unknown key
    // shows nothing, and every dismiss or confirm puts it back to null.
    var dialog by remember { mutableStateOf<String?>(null) }

    // Applies a partial settings update and shows the error, if any.
    fun patch(reload: Boolean = true, block: JsonObjectBuilder.() -> Unit) {
        // Launched in the page's scope, so patch returns before the update finishes. The block
        // fills an object holding only the changed keys: patch { put("mixedPort", 7890) } sends
        // {"mixedPort":7890}. reload is passed on to Repo.updateSettings. The test settings pass
        // false, while the network settings keep the default true.
        scope.launch {
            // exceptionOrNull keeps only a failure, so a successful update shows nothing.
            val error = Repo.updateSettings(buildJsonObject(block), reload).exceptionOrNull()
            if (error != null) {
                toast(error.message ?: T("保存失败"))
            }
        }
    }

    // The argument given to launch is only the suggested file name. The callback receives null
    // when the user backs out of the picker.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json"),
    ) { uri ->
        // Backing out of the picker ends the export before it started.
        if (uri == null) {
            busy.value = false
            return@rememberLauncherForActivityResult
        }
        // The states themselves are passed, not their values. The export can then read the toggles
        // and password at the time it runs and clear the password fields and busy flag itself.
        scope.launch { exportBackupAndNotify(nodes, rules, other, look, pass, context, uri, toast, pass2, busy) }
    }

    // OpenDocument filters by the MIME array given to launch. This path sets no busy flag.
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Inspecting with an empty password tells the two cases apart. A null input stream makes
        // readText throw, and since that exception carries no message, the toast falls back to
        // "恢复失败". A direct restore uses the default BackupParts() together with the current
        // restorePassword value.
        scope.launch {
            // An encrypted backup is parked in pendingRestore, which brings up the password
            // dialog; any other one is restored at once.
            runCatching { readText(context, uri) }
                .onSuccess { text ->
                    Repo.inspectBackup(text, "")
                        .onSuccess { info ->
                            if (info.needPassword) pendingRestore = text
                            else importBackupAndNotify(text, BackupParts(), restorePassword, toast)
                        }
                        .onFailure { toast.error(it.message ?: T("恢复失败")) }
                }
                .onFailure { toast.error(it.message ?: T("恢复失败")) }
        }
    }

    // An unknown key gets an empty title, and the when below draws no page body for it.
    val title = when (key) {
        SettingsPages.AUTO_SELECT -> T("自动选择节点")
        SettingsPages.TEST -> T("测速")
        SettingsPages.NOTIFY -> T("通知栏")
        SettingsPages.BACKUP -> T("备份与恢复")
        SettingsPages.ADVANCED -> T("高级")
        SettingsPages.ABOUT -> T("关于 NextBox")
        else -> ""
    }
    // Both the top and bottom insets from GlassScreen are added to the margins, so the first and
    // last groups clear the bars.
    GlassScreen({ TopBar(title, leading = { BarIcon(NbIcons.back, T("返回"), onBack) }) }) { insets ->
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
            // This when has no else branch, so a key outside SettingsPages leaves the scrolling
            // column empty.
            when (key) {
                SettingsPages.AUTO_SELECT -> SettingsGroup(T("自动选择节点")) {
                    // The switch shows whatever the Prefs flow emits, and the tap hands the new
                    // value straight to the Prefs setter.
                    SwitchRow(T("连接前检查节点"), T("当前节点连不上时，自动换成能用的节点再连接"), autoSelect, { Prefs.setAutoSelect(it) })
                    RowDivider()
                    SwitchRow(T("连接期间持续检查"), T("切换网络后或节点连续两次不通时自动换节点"), autoSelectWatch, { Prefs.setAutoSelectWatch(it) })
                    RowDivider()
                    SwitchRow(T("从所有分组里选"), T("关闭时只在当前节点所在的分组里选"), autoSelectAll, { Prefs.setAutoSelectAll(it) })
                    RowDivider()
                    // The timeout is stored in milliseconds and shown in whole seconds. 5000 shows
                    // as "5 秒". Integer division drops the remainder, so 2500 would show as "2 秒".
                    NavRow(T("检查超时"), T("节点超过这个时间没有响应算作连不上"), T("%d 秒", autoSelectTimeout / 1000)) {
                        dialog = "autoSelectTimeout"
                    }
                }

                SettingsPages.TEST -> SettingsGroup(T("测速")) {
                    // Any testMode other than "tcp", empty included, selects the URL segment and
                    // the URL explanation below.
                    Column(Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
                        // The mode is a core setting, so it goes out as a patch like the rows below.
                        Segmented(
                            listOf(T("URL 测试"), T("TCP 测试")),
                            if (settings.testMode == "tcp") 1 else 0,
                            { index -> patch(false) { put("testMode", if (index == 1) "tcp" else "url") } },
                        )
                        // The explanation follows the same "tcp" test as the segment, so the two
                        // always agree.
                        Text(
                            if (settings.testMode == "tcp") T("TCP 测试只测到服务器的握手时间，更快但不代表节点可用。Hysteria2、TUIC 等 UDP 协议仍使用 URL 测试。")
                            else T("通过节点实际访问测试地址，结果最接近真实体验。"),
                            Modifier.padding(start = 4.dp, top = 6.dp),
                            color = colors.muted,
                            style = NbType.small,
                        )
                    }
                    RowDivider()
                    // testUrlLabel shows the preset label or the address without its scheme.
                    NavRow(T("测试地址"), T("URL 测试访问的地址"), testUrlLabel(settings.testUrl)) { dialog = "testUrl" }
                    RowDivider()
                    // testTimeout is stored and shown in milliseconds. Its dialog accepts 1000 to
                    // 30000.
                    NavRow(T("超时时间"), T("超过这个时间算作失败"), T("%d 毫秒", settings.testTimeout)) {
                        dialog = "testTimeout"
                    }
                    RowDivider()
                    // The dialog accepts 1 to 64.
                    NavRow(T("同时测试数"), T("一次并行测试的节点数"), settings.testConcurrency.toString()) {
                        dialog = "testConcurrency"
                    }
                    RowDivider()
                    // Blank until the question before a latency test is first answered.
                    NavRow(T("测延迟后的排序"), T("测完以后节点怎么排"), sortChoices().firstOrNull { it.first == settings.sortAfterTest }?.second ?: "") {
                        // The dialog is built from sortChoices(). The first element of each triple
                        // is the key stored as sortAfterTest and the second is its label. The
                        // third elements are passed to ChoiceDialog as a separate list.
                        dialog = "sortAfterTest"
                    }
                }

                SettingsPages.NOTIFY -> SettingsGroup(T("通知栏")) {
                    SwitchRow(T("常驻实时网速"), T("通知里显示上传 / 下载速度"), notifySpeed, { Prefs.setNotifySpeed(it) })
                    RowDivider()
                    SwitchRow(T("显示流量统计"), T("本次、今日和本月用量"), notifyStats, { Prefs.setNotifyStats(it) })
                    RowDivider()
                    // Day 1 gets its own wording. Any other day is formatted in, so 15 shows as
                    // "每月 15 日".
                    NavRow(
                        T("每月结算日"),
                        T("「本月」用量从这一天开始计算"),
                        if (billingDay == 1) T("每月 1 日") else T("每月 %d 日", billingDay),
                    ) { dialog = "billingDay" }
                    // Notifier.permitted() is checked during composition, and this prompt row
                    // appears only while it returns false.
                    if (!Notifier.permitted()) {
                        RowDivider()
                        NavRow(T("通知未开启"), T("开启后才能在通知栏看到网速和流量"), T("去开启")) {
                            openNotificationSettings(context)
                        }
                    }
                }

                // The four switches map onto BackupParts fields, and the one labelled "设置" feeds
                // the settings field, not a field named after the "other" state.
                SettingsPages.BACKUP -> {
                    SettingsGroup(T("导出备份")) {
                        SwitchRow(T("节点与订阅"), null, nodes.value, { nodes.value = it })
                        RowDivider()
                        SwitchRow(T("分流规则"), null, rules.value, { rules.value = it })
                        RowDivider()
                        SwitchRow(T("设置"), null, other.value, { other.value = it })
                        RowDivider()
                        SwitchRow(T("外观"), null, look.value, { look.value = it })
                        RowDivider()
                        Column(Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Text(
                                T("备份里有节点密码和订阅地址。设置密码后文件会被加密，恢复时需要输入；留空则不加密。"),
                                Modifier.padding(start = 4.dp),
                                color = colors.muted,
                                style = NbType.small,
                            )
                            // The loop pairs each password state with its placeholder, so both
                            // fields share one masked, single-line layout.
                            for ((field, label) in listOf(pass to T("密码"), pass2 to T("再输一次"))) {
                                NbField(
                                    field.value, { field.value = it }, Modifier.fillMaxWidth(),
                                    placeholder = { Text(label) },
                                    visualTransformation = PasswordVisualTransformation(),
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                                    singleLine = true,
                                )
                            }
                            // Two empty fields also match, which gives an unencrypted export. On a
                            // mismatch the picker never opens and busy stays false.
                            NbButton(T("导出"), {
                                // The second field is there to catch a typo in the first.
                                if (pass.value != pass2.value) {
                                    toast.error(T("两次输入的密码不一样"))
                                } else {
                                    busy.value = true
                                    // busy is set before launching, because the picker result
                                    // arrives later in the launcher callback.
                                    exportLauncher.launch("NextBox-backup.json")
                                }
                            }, Modifier.fillMaxWidth(), enabled = !busy.value)
                        }
                    }
                    SettingsGroup(T("恢复备份")) {
                        NavRow(T("从备份恢复"), T("也可以直接选择 Windows 版的 profiles.json")) {
                            importLauncher.launch(arrayOf("application/json", "text/plain", "*/*"))
                        }
                    }
                }

                SettingsPages.ADVANCED -> {
                    SettingsGroup(T("网络")) {
                        // Both DNS rows show the stored string as it is. Their dialogs send the
                        // edited text through patch with the default reload.
                        NavRow(T("远程 DNS"), T("通过代理查询"), settings.remoteDns) { dialog = "remoteDns" }
                        RowDivider()
                        NavRow(T("直连 DNS"), T("国内域名和直连流量使用"), settings.directDns) { dialog = "directDns" }
                        RowDivider()
                        DnsOverridesRow(settings.dnsOverrides)
                        RowDivider()
                        SubscriptionDnsRow(state.groups)
                        RowDivider()
                        // The port is shown as a number, and its dialog rejects anything outside
                        // 1024 to 65535.
                        NavRow(
                            T("本地代理端口"),
                            T("HTTP + SOCKS5 混合端口，仅代理模式或允许局域网连接时开启"),
                            settings.mixedPort.toString(),
                        ) { dialog = "mixedPort" }
                        RowDivider()
                        // allowLan and enableIpv6 use patch's default reload of true, unlike the
                        // test settings, which pass false.
                        SwitchRow(T("允许局域网连接"), T("局域网内其他设备可以使用这台手机的代理端口"), settings.allowLan, { enabled ->
                            patch { put("allowLan", JsonPrimitive(enabled)) }
                        })
                        RowDivider()
                        SwitchRow("IPv6", T("为 VPN 分配 IPv6 地址并解析 IPv6"), settings.enableIpv6, { enabled ->
                            patch { put("enableIpv6", JsonPrimitive(enabled)) }
                        })
                        RowDivider()
                        // The toast shows the message Repo.updateRuleSets returns on success, or
                        // the error text on failure.
                        NavRow(T("更新规则集"), T("重新下载当前需要的规则集")) {
                            scope.launch { updateRuleSetsAndNotify(toast) }
                        }
                    }
                    // Both switches here are Prefs options, not core settings. They skip patch and
                    // ask Box.reloadIfRunning to apply the change.
                    SettingsGroup(T("性能")) {
                        SwitchRow(
                            "FakeIP",
                            T("代理的域名立即返回虚拟地址，省去一次经代理的 DNS 查询，打开网页更快"),
                            fakeIp,
                            {
                                // The save comes first, then the reload.
                                Prefs.setFakeIp(it)
                                Box.reloadIfRunning()
                            },
                        )
                        RowDivider()
                        SwitchRow(
                            T("显示连接所属应用"),
                            T("「活动」页显示每个连接是哪个应用发起的，每个连接都要多查询一次，略增耗电"),
                            showApps,
                            {
                                // As with FakeIP, the option is saved before the reload so the
                                // reload can pick it up.
                                Prefs.setShowApps(it)
                                Box.reloadIfRunning()
                            },
                        )
                    }
                }

                SettingsPages.ABOUT -> SettingsGroup(T("关于")) {
                    // Any Throwable from startActivity is swallowed, for example when no app can
                    // open the link, so the tap then does nothing.
                    fun open(url: String) {
                        try {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: Throwable) {
                        }
                    }

                    // The empty click lambda makes this row display-only, showing
                    // BuildConfig.VERSION_NAME on the right.
                    NavRow("NextBox", T("基于 NekoBox / sing-box 的代理客户端"), BuildConfig.VERSION_NAME) {}
                    RowDivider()
                    // When Updater.latest holds a release, the subtitle shows its version. The
                    // trailing text appears only while a check runs.
                    NavRow(
                        T("检查更新"),
                        latest?.let { T("有新版本 %s", it.version) } ?: T("与 GitHub Releases 上的最新版本比对"),
                        if (checking.value) T("检查中…") else "",
                    ) {
                        // This guard keeps a second tap from starting another check while one is in
                        // flight; a newer release comes up as the update dialog.
                        if (!checking.value) {
                            // The flag is set before launching, so a second tap in the same frame
                            // already sees it.
                            checking.value = true
                            scope.launch { checkForUpdates(toast, checking) }
                        }
                    }
                    RowDivider()
                    SwitchRow(T("自动检查更新"), T("打开 App 时检查，有新版本会提醒"), autoUpdate, { Prefs.setAutoUpdate(it) })
                    RowDivider()
                    NavRow(T("官网"), "nextbox.example") { open("https://nextbox.example") }
                    RowDivider()
                    NavRow("GitHub", "github.com/example/NextBox-Android") {
                        open("https://github.com/example/NextBox-Android")
                    }
                    RowDivider()
                    // runCatching turns any failure from Libbox.version() into a blank value
                    // instead of a crash.
                    NavRow(
                        T("sing-box 内核"),
                        "with_gvisor · with_quic · with_utls",
                        runCatching { Libbox.version() }.getOrDefault(""),
                    ) {}
                }
            }
        }
    }

    // Copying into a local val lets the confirm lambda keep the content after pendingRestore is
    // set to null, and gives a non-null value for the call.
    val restoreRaw = pendingRestore
    if (restoreRaw != null) {
        // Dismissing sets pendingRestore to null, which drops the parked content and closes the
        // dialog.
        PasswordDialog(
            T("输入备份密码"),
            T("这个备份文件是加密的。"),
            T("恢复"),
            { pendingRestore = null },
        ) { password ->
            pendingRestore = null
            // The password is stored before the launch because importBackupAndNotify reads it from
            // this state, not from a parameter.
            restorePassword.value = password
            scope.launch { importBackupAndNotify(restoreRaw, BackupParts(), restorePassword, toast) }
        }
    }

    // Every confirm sets dialog to null before validating. An invalid value therefore closes its
    // dialog and shows a toast, leaving the setting unchanged.
    when (dialog) {
        "autoSelectTimeout" -> TextDialog(
            T("检查超时（秒）"),
            (autoSelectTimeout / 1000).toString(),
            "1 - 10",
            { dialog = null },
            true,
        ) { value ->
            dialog = null
            // toIntOrNull gives null for "" or "abc", which leads to the toast. "5" is stored as
            // 5000 milliseconds.
            val seconds = value.toIntOrNull()
            if (seconds != null && seconds in 1..10) {
                Prefs.setAutoSelectTimeout(seconds * 1000)
            } else {
                toast(T("请输入 1 到 10"))
            }
        }

        "testTimeout" -> TextDialog(
            T("超时时间（毫秒）"),
            settings.testTimeout.toString(),
            "1000 - 30000",
            { dialog = null },
            true,
        ) { value ->
            dialog = null
            // "500" parses but is below the range, so it only brings up the toast.
            val timeout = value.toIntOrNull()
            if (timeout != null && timeout in 1000..30000) {
                patch(false) { put("testTimeout", timeout) }
            } else {
                toast(T("请输入 1000 到 30000"))
            }
        }

        "testUrl" -> TestUrlDialog(settings.testUrl, { dialog = null }) { url ->
            dialog = null
            patch(false) { put("testUrl", JsonPrimitive(url)) }
        }

        "directDns" -> TextDialog(
            T("直连 DNS"),
            settings.directDns,
            T("例如 223.5.5.5"),
            { dialog = null },
        ) { value ->
            dialog = null
            // Unlike the numeric dialogs, the text goes to patch as entered and uses the default
            // reload.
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
            // "0" or "100" fall outside 1 to 64 and only bring up the toast.
            val concurrency = value.toIntOrNull()
            if (concurrency != null && concurrency in 1..64) {
                patch(false) { put("testConcurrency", concurrency) }
            } else {
                toast(T("请输入 1 到 64"))
            }
        }

        "sortAfterTest" -> ChoiceDialog(
            T("测延迟后的排序"),
            sortChoices().map { it.first to it.second },
            settings.sortAfterTest,
            { dialog = null },
            sortChoices().map { it.third },
        ) { value ->
            dialog = null
            // value is the key of the chosen entry, the same kind of key the NavRow looks up in
            // sortChoices().
            patch(false) { put("sortAfterTest", value) }
        }

        "billingDay" -> TextDialog(
            T("每月结算日"),
            billingDay.toString(),
            "1 - 28",
            { dialog = null },
            true,
        ) { value ->
            dialog = null
            // The cap of 28 keeps the day present in every month, February included.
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
            // 80 and 70000 both fail the range check and show "端口无效".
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
            // Saved like the direct DNS value: as typed, with reload.
            patch { put("remoteDns", JsonPrimitive(value)) }
        }

        else -> {}
    }
}

/** The whole text of a picked document, read off the main thread. */
private suspend fun readText(context: Context, uri: Uri): String = withContext(Dispatchers.IO) {
    // The whole document is read into memory and decoded as UTF-8. A null stream throws at !!, and
    // the runCatching in the import launcher turns that into a toast.
    context.contentResolver.openInputStream(uri)!!.use { it.readBytes().toString(Charsets.UTF_8) }
}

/**
 * The radio selection is keyed by preset label, or by the literal "custom". It starts on the
 * preset matching the current URL, or on "custom" when none matches.
 */
@Composable
private fun TestUrlDialog(current: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    val colors = Nb.c
    val preset = testUrls.firstOrNull { it.second == current }
    var selected by remember { mutableStateOf(preset?.first ?: "custom") }
    // The custom field is pre-filled only when the current URL is not a preset, so choosing custom
    // from a preset starts empty.
    var custom by remember { mutableStateOf(if (preset == null) current else "") }
    NbAlertDialog(
        onDismiss,
        {
            TextButton({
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
                // The custom entry is given an empty URL, so no address line is drawn under it.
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
                // The field shows only while custom is selected. Its text is kept when switching
                // to a preset and back, because custom stays in state.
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
 * Exports the chosen backup sections as text to a document URI and shows the outcome as a toast.
 * The repository export and the stream write each report their own failure, and both password
 * fields are cleared only after the write succeeds.
 */
suspend fun exportBackupAndNotify(
    nodes: MutableState<Boolean>,
    rules: MutableState<Boolean>,
    other: MutableState<Boolean>,
    look: MutableState<Boolean>,
    pass: MutableState<String>,
    context: Context,
    dest: Uri,
    toast: Toaster,
    pass2: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    // Takes a snapshot of the four section toggles and the password when the call runs.
    val parts = BackupParts(
        nodes = nodes.value,
        rules = rules.value,
        settings = other.value,
        appearance = look.value,
        password = pass.value,
    )
    // The file is written only after Repo.exportBackup succeeds, and each stage reports its own
    // failure text, falling back to "导出失败".
    Repo.exportBackup(parts)
        .onSuccess { content ->
            runCatching {
                // The content is encoded as UTF-8, and use closes the stream even if the write
                // throws.
                context.contentResolver.openOutputStream(dest)
                    ?.use { it.write(content.toByteArray(Charsets.UTF_8)) }
            }
                .onSuccess {
                    toast.ok(T("已导出备份"))
                    pass.value = ""
                    pass2.value = ""
                }
                .onFailure { toast.error(it.message ?: T("导出失败")) }
        }
        .onFailure { toast.error(it.message ?: T("导出失败")) }
    // Runs after both the success and failure paths, so the busy flag resets either way.
    busy.value = false
}

/**
 * Imports backup content with the chosen sections and the current password, then shows the outcome
 * as a toast.
 */
suspend fun importBackupAndNotify(
    content: String,
    sections: BackupParts,
    password: MutableState<String>,
    toast: Toaster,
) {
    // The password is read from UI state when the call runs, and copy keeps every other section
    // field unchanged.
    val withPassword = sections.copy(password = password.value)
    // The success value of Repo.importBackup is the text shown in the toast.
    Repo.importBackup(content, withPassword)
        .onSuccess { toast.ok(it) }
        .onFailure { toast.error(it.message ?: T("恢复失败")) }
}

/**
 * Updates rule sets and shows the outcome as a toast; a failure with no message shows a fixed
 * fallback text.
 */
suspend fun updateRuleSetsAndNotify(toast: Toaster) {
    // On success the toast shows the message Repo.updateRuleSets returns.
    Repo.updateRuleSets()
        .onSuccess { toast.ok(it) }
        .onFailure { toast.error(it.message ?: T("更新失败")) }
}

/**
 * A null release from Updater.check(true) means no newer version and gets a toast. A failure
 * without a message uses the exception's simple class name, as in "检查更新失败：IOException".
 */
private suspend fun checkForUpdates(toast: (String) -> Unit, checking: MutableState<Boolean>) {
    Updater.check(true)
        .onSuccess { rel ->
            if (rel == null) toast(T("已是最新版本"))
        }
        .onFailure { toast(T("检查更新失败：") + (it.message ?: it.javaClass.simpleName)) }
    // Reset after either outcome, which re-enables the check-update row.
    checking.value = false
}
