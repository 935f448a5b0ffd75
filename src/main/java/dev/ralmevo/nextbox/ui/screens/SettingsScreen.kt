/*
 * Builds the settings screen as a scrolling column of four summary tiles and several grouped rows.
 * Each row reads its current value from the Repo.state, Prefs or Updater flows, so the screen
 * recomposes whenever those change. A tap either navigates out through the callbacks or sets a
 * single `dialog` key, and the `when` at the end turns that key into the matching chooser or
 * sheet. Device-local options go straight through Prefs setters, while settings kept in Repo go
 * through the local patch helper as a partial JSON object. The row, separator, switch and dialog
 * composables further down are public so other settings pages can reuse them.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Updater
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.ChoiceOption
import dev.ralmevo.nextbox.ui.ChoiceSheet
import dev.ralmevo.nextbox.ui.GlassScreen
import dev.ralmevo.nextbox.ui.Lang
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.NbSwitch
import dev.ralmevo.nextbox.ui.SectionTitle
import dev.ralmevo.nextbox.ui.Segmented
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.Wallpaper
import dev.ralmevo.nextbox.ui.rememberWallpaper
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** 分组设置页：常用项做成磁贴放在上面，其余按组列出；多选一的项用弹窗选，是与否的用开关。 */
@Composable
fun SettingsScreen(onOpenApps: () -> Unit, onOpenRules: () -> Unit, onNavigate: (String) -> Unit) {
    // This scope belongs to the screen's composition, so patch coroutines still running are
    // cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    val toaster = LocalToast.current
    val state by Repo.state.collectAsState()
    val settings = state.settings
    val routeScope by Prefs.routeScope.collectAsState()
    val perAppList by Prefs.perAppList.collectAsState()
    val perAppMode by Prefs.perAppMode.collectAsState()
    val autoConnect by Prefs.autoConnect.collectAsState()
    val autoSelect by Prefs.autoSelect.collectAsState()
    val subAutoHours by Prefs.subAutoHours.collectAsState()
    val notifySpeed by Prefs.notifySpeed.collectAsState()
    val notifyStats by Prefs.notifyStats.collectAsState()
    val glass by Prefs.glass.collectAsState()
    val hideRecents by Prefs.hideRecents.collectAsState()
    val language by Prefs.language.collectAsState()
    // Holds the key of the open sheet: "mode", "theme", "subAuto", "language" or "background".
    // Null shows none, and any other string matches no branch of the when below, so nothing
    // appears either.
    var dialog by remember { mutableStateOf<String?>(null) }

    // 把改动写进设置；失败时提示错误信息
    fun patch(reload: Boolean = true, block: JsonObjectBuilder.() -> Unit) {
        // Callers list only the keys they change. For example, patch { put("tunEnabled",
        // JsonPrimitive(false)) } sends {"tunEnabled":false}. reload is passed unchanged to
        // Repo.updateSettings; it defaults to true and the theme sheet passes false. A failed
        // Result shows its message, or the fallback text when the message is null.
        scope.launch {
            Repo.updateSettings(buildJsonObject(block), reload).onFailure {
                toaster.error(it.message ?: T("保存失败"))
            }
        }
    }

    // pad carries the bar insets; the column adds 4dp above and 16dp below them, so the last group
    // clears the bottom edge.
    GlassScreen({ TopBar(T("设置")) }) { pad ->
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp, pad.calculateTopPadding() + 4.dp, 16.dp, pad.calculateBottomPadding() + 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // 每项一张磁贴，名字 + 当前状态
            val ruleCount = RuleUi.count(settings.rules) { true }
            // Two rows of two tiles. Each tile has weight 1f, so a row splits evenly however long
            // its text is.
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    SettingTile(
                        NbIcons.shield, T("连接方式"), T(if (settings.tunEnabled) "VPN 模式" else "仅代理"),
                        Tints.blue, Modifier.weight(1f),
                    ) { dialog = "mode" }
                    // The subtitle is the route mode label, plus a count only in "rule" mode with
                    // at least one rule. With "rule" and 3 rules it reads the mode label, " · ",
                    // and the count text for 3. Any mode other than "rule" or "direct" is labelled
                    // global proxy. ruleCount comes from RuleUi.count with a predicate that
                    // accepts every rule.
                    SettingTile(
                        NbIcons.route, T("分流规则"),
                        listOfNotNull(
                            T(
                                when (settings.routeMode) {
                                    "rule" -> "规则分流"
                                    "direct" -> "全部直连"
                                    else -> "全局代理"
                                }
                            ),
                            if (settings.routeMode == "rule" && ruleCount > 0) T("%d 条", ruleCount) else null,
                        ).joinToString(" · "), Tints.green, Modifier.weight(1f), onOpenRules,
                    )
                }
                // This tile only reads Prefs.autoSelect; switching it on or off happens on the
                // "autoselect" destination.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    SettingTile(
                        NbIcons.swap, T("自动选择节点"), T(if (autoSelect) "已开启" else "关闭"),
                        Tints.orange, Modifier.weight(1f),
                    ) { onNavigate("autoselect") }
                    SettingTile(
                        NbIcons.palette, T("主题"), themeLabel(settings.theme),
                        Tints.pink, Modifier.weight(1f),
                    ) { dialog = "theme" }
                }
            }
            IconGroup(T("连接")) {
                // The switch writes Prefs directly; nothing is sent to Repo.
                IconSwitch(
                    NbIcons.power, T("打开 App 时自动连接"), T("只在你自己打开 App 时"),
                    autoConnect, { Prefs.setAutoConnect(it) }, tint = Tints.teal,
                )
                IconSep()
                // Any scope other than "apps" shows all apps. With "apps", the list size is shown
                // as excluded when perAppMode is "exclude", and as proxied for any other mode. For
                // example, 5 listed apps in "include" mode gives the proxied label with 5.
                IconNav(
                    NbIcons.apps, T("代理范围"), T("哪些应用使用 VPN"),
                    if (routeScope != "apps") T("所有应用")
                    else if (perAppMode == "exclude") T("排除 %d 个", perAppList.size)
                    else T("代理 %d 个", perAppList.size),
                    tint = Tints.indigo, onClick = onOpenApps,
                )
            }
            IconGroup(T("节点与订阅")) {
                // The row shows autoLabel of the stored hours; a tap opens the "subAuto" chooser.
                IconNav(NbIcons.refresh, T("自动更新订阅"), value = autoLabel(subAutoHours), tint = Tints.purple) { dialog = "subAuto" }
                IconSep()
                // testTimeout is in milliseconds and uses integer division, so 5000 shows 5
                // seconds and 1500 shows 1. Any testMode other than "url" is labelled TCP.
                IconNav(
                    NbIcons.bolt, T("测速"), T("方式、测试地址、超时、并发"),
                    "${if (settings.testMode == "url") "URL" else "TCP"} · ${T("%d 秒", settings.testTimeout / 1000)}",
                    tint = Tints.amber,
                ) { onNavigate("test") }
            }
            IconGroup(T("通知与外观")) {
                // The row reads as on when either the speed or the stats notification is enabled;
                // it shows off only when both are off.
                IconNav(
                    NbIcons.bell, T("通知栏"), T("实时网速、流量统计、结算日"),
                    T(if (!notifySpeed && !notifyStats) "关闭" else "已开启"), tint = Tints.red,
                ) { onNavigate("notify") }
                IconSep()
                // bgImage is collected inside this group only; an empty string counts as not set.
                val bgImage by Prefs.bgImage.collectAsState()
                IconNav(
                    NbIcons.sparkle, T("背景图片"), T("卡片变为半透明，透出图片"),
                    T(if (bgImage.isNotEmpty()) "已设置" else "未设置"), tint = Tints.rose,
                ) { dialog = "background" }
                IconSep()
                // Below API 31 the switch is disabled: the title turns muted and the row ignores
                // taps, but the stored state still shows.
                IconSwitch(
                    NbIcons.sparkle, T("玻璃效果"), T("省电模式下自动关闭"),
                    glass, { Prefs.setGlass(it) }, enabled = Build.VERSION.SDK_INT >= 31, tint = Tints.sky,
                )
                IconSep()
                IconSwitch(
                    NbIcons.eyeOff, T("在最近任务中隐藏"), T("多任务界面不显示 NextBox"),
                    hideRecents, { Prefs.setHideRecents(it) }, tint = Tints.slate,
                )
                IconSep()
                // The stored code is looked up in languages, and only the "auto" label goes
                // through T. An unknown code yields an empty value, so IconNav draws no value text
                // at all.
                IconNav(
                    NbIcons.globe, T("语言"),
                    value = languages.firstOrNull { it.first == language }?.second
                        ?.let { if (language == "auto") T(it) else it } ?: "",
                    tint = Tints.teal,
                ) { dialog = "language" }
            }
            IconGroup(T("数据与其他")) {
                IconNav(NbIcons.archive, T("备份与恢复"), T("可以和 Windows 版互相导入"), tint = Tints.green) { onNavigate("backup") }
                IconSep()
                IconNav(NbIcons.settings, T("高级"), T("DNS、端口、局域网、IPv6、FakeIP"), tint = Tints.slate) { onNavigate("advanced") }
                IconSep()
                val latest by Updater.latest.collectAsState()
                // When pending is true, the value shows the release version with a leading "v"
                // removed, so "v3.1.0" reads "3.1.0". IconNav then colours the value and adds the
                // dot.
                val pending = Updater.pending(latest)
                IconNav(
                    NbIcons.info, T("关于 NextBox"), T("更新、官网、GitHub"),
                    if (pending) T("有新版本 %s", latest!!.version.removePrefix("v")) else "2.4.4",
                    highlighted = pending, tint = Tints.blue,
                ) { onNavigate("about") }
            }
        }
    }

    // Every branch closes itself by setting dialog back to null before applying the choice.
    when (dialog) {
        "subAuto" -> ChoiceDialog(T("自动更新订阅"), autoChoices.map { it to autoLabel(it) }, subAutoHours, { dialog = null }) {
            dialog = null
            // The hours are written to Prefs; the row above picks up the change through
            // collectAsState.
            Prefs.setSubAutoHours(it)
        }

        "language" -> ChoiceDialog(T("语言"), languages.map { (k, v) -> k to if (k == "auto") T(v) else v }, language, { dialog = null }) {
            dialog = null
            // The code is stored first and then handed to Lang.apply in the same click.
            Prefs.setLanguage(it)
            Lang.apply(it)
        }

        "background" -> BackgroundSheet { dialog = null }

        "mode" -> ChoiceDialog(
            T("连接方式"),
            listOf(true to T("VPN 模式"), false to T("仅代理")),
            settings.tunEnabled, { dialog = null },
            hints = listOf(T("所有应用经过 NextBox，按规则分流"), T("只开本地代理端口，由应用自己设置")),
        ) { tun ->
            dialog = null
            // Only tunEnabled is sent, with the default reload of true.
            patch { put("tunEnabled", JsonPrimitive(tun)) }
            // Switching to proxy-only shows a toast naming settings.mixedPort as read at this
            // composition; the patch does not touch that port.
            if (!tun) {
                toaster(T("只开启本地代理端口 %d，需要应用自己设置代理", settings.mixedPort))
            }
        }

        "theme" -> ThemeSheet(
            ThemePick(settings.theme, settings.accentColor, settings.themeStyle, settings.accentColor2, settings.recentColors),
            { dialog = null },
        ) { pick ->
            patch(false) {
                // All five theme fields go out in one patch with reload false, so they change
                // together in a single Repo.updateSettings call. recentColors is sent as a JSON
                // array of primitives.
                put("theme", JsonPrimitive(pick.theme))
                put("accentColor", JsonPrimitive(pick.accent))
                put("themeStyle", JsonPrimitive(pick.style))
                put("accentColor2", JsonPrimitive(pick.accent2))
                put("recentColors", JsonArray(pick.recent.map { JsonPrimitive(it) }))
            }
        }
    }
}

/**
 * Refresh intervals in hours. 0 means off, and 72 is labelled every 3 days by autoLabel.
 */
val autoChoices = listOf(0, 6, 12, 24, 72)
/**
 * Pairs of stored language code and label. Only the "auto" label is passed through T; the others
 * are written in their own language.
 */
val languages = listOf("auto" to "跟随系统", "zh-CN" to "简体中文", "zh-TW" to "繁體中文", "en" to "English")

/**
 * Zero or negative hours means off. 1 to 23 shows hours. 24 and up shows whole days by integer
 * division, so 36 becomes 1 day and 72 becomes 3.
 */
fun autoLabel(hours: Int): String = when {
    hours <= 0 -> T("关闭")
    hours < 24 -> T("每 %d 小时", hours)
    else -> T("每 %d 天", hours / 24)
}

/**
 * Any value other than "light" or "dark", including an empty one, gets the follow-system label.
 */
private fun themeLabel(theme: String): String = when (theme) {
    "light" -> T("浅色")
    "dark" -> T("深色")
    else -> T("跟随系统")
}

/** 跳到本应用的系统通知设置页。 */
fun openNotificationSettings(context: Context) {
    // No intent flags are added, so callers pass a context that can start an activity, such as an
    // Activity. The package extra makes the page show this app's own settings.
    context.startActivity(
        Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName)
    )
}

/** 背景图片设置：选图或移除；设了图之后再调卡片不透明度和背景模糊。 */
@Composable
private fun BackgroundSheet(onDismiss: () -> Unit) {
    val c = Nb.c
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val toaster = LocalToast.current
    val bgImage by Prefs.bgImage.collectAsState()
    val bgOpacity by Prefs.bgOpacity.collectAsState()
    val bgBlur by Prefs.bgBlur.collectAsState()
    // The picker returns null when the user backs out, and then nothing happens. Otherwise the
    // import runs on the composition scope, and a failure becomes an error toast.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            scope.launch { importWallpaperAndNotify(context, uri, toaster) }
        }
    }
    // The preview block below is skipped while this is null.
    val wallpaper = rememberWallpaper()
    NbSheet(onDismiss) {
        Text(T("背景图片"), color = c.text, style = NbType.big)
        Text(
            T("卡片变为半透明，透出图片。建议竖图，会按屏幕居中裁剪。"),
            Modifier.padding(top = 2.dp, bottom = 14.dp),
            color = c.muted, style = NbType.small,
        )
        if (wallpaper != null) {
            // fillMaxWidth fixes the width first, so size(160.dp) only settles the height. The
            // preview ends up full width and 160dp tall, and Crop scales the image to cover it.
            Image(
                wallpaper, null,
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 160.dp)
                    .size(160.dp)
                    .clip(RoundedCornerShape(14.dp)),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.size(12.dp))
        }
        // The pick button takes the remaining width; the remove button is added only once a path
        // is stored.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // ImageOnly limits the system photo picker to images, not videos.
            NbButton(
                T(if (bgImage.isEmpty()) "选择图片" else "更换"),
                { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                Modifier.weight(1f),
            )
            if (bgImage.isNotEmpty()) {
                NbButton(T("移除"), { Wallpaper.clear(context) }, kind = BtnKind.Secondary)
            }
        }
        // The opacity and blur controls exist only while a background image is set.
        if (bgImage.isNotEmpty()) {
            Text(T("卡片不透明度 %d%%", bgOpacity), Modifier.padding(top = 18.dp), color = c.text, style = NbType.body)
            // The range keeps cards between 40% and 100% opaque. The float is truncated by toInt,
            // so 72.9 is stored as 72, and every drag step writes to Prefs.
            Slider(bgOpacity.toFloat(), { Prefs.setBgOpacity(it.toInt()) }, valueRange = 40f..100f)
            Text(T("背景模糊"), Modifier.padding(top = 6.dp, bottom = 8.dp), color = c.text, style = NbType.body)
            // Positions in blurKeys match those in blurLabels, so the tapped segment index maps
            // straight back to its key.
            val blurKeys = listOf("none", "light", "strong")
            val blurLabels = listOf(T("不模糊"), T("轻微"), T("较强"))
            // 认不出的取值按“轻微”显示
            Segmented(blurLabels, blurKeys.indexOf(bgBlur).let { if (it < 0) 1 else it }, { Prefs.setBgBlur(blurKeys[it]) })
        }
    }
}

/** 行首的圆角图标块；给了底色时图标用白色。 */
@Composable
private fun RowIcon(icon: ImageVector, tint: Color? = null) {
    val c = Nb.c
    // With a tint, the box is filled with it and the icon is white. Without one, it falls back to
    // the theme's soft accent fill with accent ink.
    Box(
        Modifier
            .size(34.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(tint ?: c.accentSoft),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, null, Modifier.size(19.dp), tint = if (tint != null) Color.White else c.accentInk) }
}

/** 主页上的一张设置磁贴：名字 + 当前状态。 */
@Composable
private fun SettingTile(icon: ImageVector, title: String, subtitle: String, tint: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val c = Nb.c
    // Title and subtitle are single-line with ellipsis, so long text keeps both tiles in a row the
    // same height.
    NbCard(modifier = modifier, onClick = onClick, padding = PaddingValues(14.dp), radius = 18.dp) {
        RowIcon(icon, tint)
        Spacer(Modifier.size(10.dp))
        Text(title, color = c.text, overflow = TextOverflow.Ellipsis, maxLines = 1, style = NbType.body)
        Text(subtitle, color = c.muted, overflow = TextOverflow.Ellipsis, maxLines = 1, style = NbType.small)
    }
}

/** 带标题的一组设置行，装在一张不留内边距的卡片里。 */
@Composable
fun IconGroup(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        SectionTitle(title)
        // Zero padding lets the rows' click areas and separators run to the card's edges.
        NbCard(padding = PaddingValues(0.dp)) { content() }
    }
}

/** 带图标、副标题和右侧取值的导航行。 */
@Composable
fun IconNav(
    icon: ImageVector, title: String, subtitle: String? = null,
    value: String = "", highlighted: Boolean = false, tint: Color? = null, onClick: () -> Unit,
) {
    val c = Nb.c
    Column {
        // clickable comes before padding, so the whole row, padding included, takes the tap; each
        // row is at least 60dp tall.
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 60.dp)
                .clickable(onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RowIcon(icon, tint)
            Column(Modifier.weight(1f)) {
                Text(title, color = c.text, style = NbType.body)
                if (!subtitle.isNullOrEmpty()) Text(subtitle, color = c.muted, style = NbType.small)
            }
            // An empty value draws nothing. Longer values are capped at 140dp and ellipsised, so
            // the title column keeps its space.
            if (value.isNotEmpty()) {
                Text(
                    value, Modifier.widthIn(max = 140.dp),
                    color = if (highlighted) c.accentInk else c.muted,
                    overflow = TextOverflow.Ellipsis, maxLines = 1,
                    style = NbType.small.copy(fontSize = 13.sp),
                )
            }
            // highlighted both colours the value with accent ink and adds an 8dp dot before the
            // chevron.
            if (highlighted) {
                Box(
                    Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(c.bad)
                )
            }
            Icon(NbIcons.chevron, null, Modifier.size(16.dp), tint = c.muted)
        }
    }
}

/** 图标行分隔线：只缩进到文字这一列，图标列不隔开。 */
@Composable
fun IconSep() = Divider(Modifier.padding(start = 62.dp), 0.5.dp, Nb.c.line.copy(alpha = 0.7f))

/** 图标行开关：开关本身不带图标，把功能名和说明交给行来写；整行可点。 */
@Composable
fun IconSwitch(
    icon: ImageVector, title: String, subtitle: String?,
    checked: Boolean, onChange: (Boolean) -> Unit, enabled: Boolean = true, tint: Color? = null,
) {
    val c = Nb.c
    Column {
        // A row tap reports !checked. When enabled is false, both the row click and NbSwitch are
        // off.
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 60.dp)
                .clickable(enabled = enabled) { onChange(!checked) }
                .padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RowIcon(icon, tint)
            Column(Modifier.weight(1f)) {
                Text(title, color = if (enabled) c.text else c.muted, style = NbType.body)
                if (!subtitle.isNullOrEmpty()) Text(subtitle, color = c.muted, style = NbType.small)
            }
            // NbSwitch gets onChange directly, so a tap on the switch and a tap on the row each
            // report the new value once.
            NbSwitch(checked, onChange, enabled = enabled)
        }
    }
}

/** 输入密码的弹窗：说明文字在上，输入框隐藏内容。 */
@Composable
fun PasswordDialog(title: String, label: String, confirm: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // The text lives only in this dialog's remembered state. Confirm hands it over untrimmed, and
    // dismiss drops it.
    val value = remember { mutableStateOf("") }
    NbAlertDialog(
        onDismiss = onDismiss,
        confirm = { NbButton(confirm, { onConfirm(value.value) }) },
        dismiss = { NbButton(T("取消"), onDismiss, kind = BtnKind.Secondary) },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(label, color = Nb.c.muted, style = NbType.small)
                // The visual transformation masks only what is shown; value.value holds the plain
                // text.
                NbField(
                    value.value, { value.value = it }, Modifier.fillMaxWidth(),
                    placeholder = { Text(T("密码")) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                )
            }
        },
    )
}

/** 填一串文字的弹窗，保存时去掉首尾空白；numeric 时弹数字键盘。 */
@Composable
fun TextDialog(title: String, initial: String, label: String, onDismiss: () -> Unit, numeric: Boolean = false, onConfirm: (String) -> Unit) {
    // initial is read only on first composition, so a later change to it does not reset the field
    // while the dialog stays open.
    val value = remember { mutableStateOf(initial) }
    NbAlertDialog(
        onDismiss = onDismiss,
        confirm = { NbButton(T("保存"), { onConfirm(value.value.trim()) }) },
        dismiss = { NbButton(T("取消"), onDismiss, kind = BtnKind.Secondary) },
        title = { Text(title) },
        text = {
            NbField(
                value.value, { value.value = it }, Modifier.fillMaxWidth(),
                placeholder = { Text(label) },
                keyboardOptions = if (numeric) KeyboardOptions(keyboardType = KeyboardType.Number) else KeyboardOptions.Default,
                singleLine = true,
            )
        },
    )
}

/** 弹窗选项。底下的小字是补充说明。 */
@Composable
fun <V> ChoiceDialog(
    title: String,
    choices: List<Pair<V, String>>, selected: V,
    onDismiss: () -> Unit,
    hints: List<String> = emptyList(),
    onSelect: (V) -> Unit,
) {
    // Hints pair with choices by index, and a missing hint becomes an empty string. hints may
    // therefore be shorter than choices, or empty.
    ChoiceSheet(title, choices.mapIndexed { i, (v, l) -> ChoiceOption(v, l, hints.getOrElse(i) { "" }) }, selected, onDismiss, onSelect = onSelect)
}

/** Imports a wallpaper from the given URI and shows a toast only on failure. */
suspend fun importWallpaperAndNotify(context: Context, dest: Uri, toast: Toaster) {
    Wallpaper.`import`(context, dest)
        .onFailure { toast.error(it.message ?: T("导入失败")) }
}
