/*
 * The Settings tab, its pages and the per-app screen through MainActivity and the shell as the app
 * joins them, on the core and engine stand-ins; pickers are answered with files, and the update
 * check asks a local server. Opening the rules from Settings is RulesTest's way in.
 */
package dev.ralmevo.nextbox

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import dev.ralmevo.nextbox.data.BackupCrypto
import dev.ralmevo.nextbox.data.BackupParts
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Updater
import dev.ralmevo.nextbox.libbox.Libbox
import dev.ralmevo.nextbox.ui.Lang
import dev.ralmevo.nextbox.ui.MainActivity
import dev.ralmevo.nextbox.ui.screens.InstalledApps
import java.io.File
import android.app.ActivityManager
import android.graphics.Bitmap
import org.robolectric.shadows.ShadowAppTask
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.ProxyBoxService
import dev.ralmevo.nextbox.bg.Status
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// No screen-size qualifier: with one, Robolectric never idles while a dialog holds a text field
// (robolectric#8460).
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Each test launches its own activity through settings(), so this rule only queries and waits.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Set by settings(); pick needs it, so a test must open settings before answering a picker.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * A getter, so each read returns the latest settings from Repo's state flow.
     */
    private val s get() = Repo.state.value.settings

    @Before fun local() {
        localOnly()
        // Resets the updater's state at the start of every test, so an update dialog or download
        // from an earlier test does not show up.
        Updater.close(false)
        Updater.closeFetch()
    }

    /** Starts the app, opens the Settings tab and then each row of [path]. */
    private fun settings(vararg path: String) {
        // Keeps the scenario so pickers can be answered and autoConnect can close and relaunch.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        tap("设置")
        path.forEach { tap(it) }
    }

    /** Clicks the row, button or choice that holds [text] (through its click action: the nav bar floats over rows). */
    private fun tap(text: String) = click(hasText(text))
    /**
     * Same as tap, but matches an icon's content description.
     */
    private fun icon(description: String) = click(hasContentDescription(description))

    /** Waits for the node (dialogs and sheets open a moment later) and clicks it. */
    private fun click(node: SemanticsMatcher) {
        // Waits first, since compose.onNode fails at once if the node is not there yet.
        until { compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        // Runs the OnClick action instead of a touch, so a node hidden under the nav bar still
        // gets clicked.
        compose.onNode(node).performSemanticsAction(SemanticsActions.OnClick)
    }
    /**
     * Unlike tap, this does not wait; the field must already be on screen.
     */
    private fun type(text: String, field: Int = 0) = compose.onAllNodes(hasSetTextAction())[field].performTextReplacement(text)
    /**
     * substring = true, so a label that is part of a longer text also counts.
     */
    private fun shown(text: String) = until { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Answers the picker the screen started with [file]. */
    private fun pick(file: File) = scenario.onActivity {
        // Takes the picker intent that the last tap started; it fails if the screen started none.
        val started = shadowOf(it).nextStartedActivityForResult
        shadowOf(it).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Files in the app's cache dir, so the export and backup tests need no external storage.
     */
    private fun file(name: String) = File(App.app.cacheDir, name)

    @Test fun connectionMode() {
        settings("连接方式")
        tap("仅代理")
        until { !s.tunEnabled }
        // Proxy-only mode's description names local port 2080.
        shown("只开启本地代理端口 2080")
    }

    @Test fun autoSelect() {
        settings("自动选择节点")
        tap("连接前检查节点")
        tap("检查超时")
        type("3")
        tap("保存")
        // The timeout is typed in seconds, "3", and stored in milliseconds, 3000.
        until { Prefs.autoSelect.value && Prefs.autoSelectTimeout.value == 3000 }
    }

    @Test fun theme() {
        settings("主题")
        tap("深色")
        until { s.theme == "dark" }
        tap("双色渐变")
        until { s.themeStyle == "duo" }
        tap("第二色")
        // Opens the custom colour input; the typed hex value also lands in the recent colours
        // list.
        icon("自定义颜色")
        type("#123456")
        tap("完成")
        until { s.theme == "dark" && s.accentColor2 == "#123456" && s.recentColors == listOf("#123456") }
    }

    @Test fun autoConnect() {
        // The row is a switch, so one tap turns auto-connect on.
        settings("打开 App 时自动连接")
        until { Prefs.autoConnect.value }
        runBlocking {
            Repo.importText("socks://127.0.0.1:1080#甲")
            Repo.select(Repo.profiles.value.first().id)
            Repo.updateSettings(buildJsonObject { put("tunEnabled", false) })
        }
        // Relaunches the activity with a selected node and TUN off, so auto-connect should start
        // the proxy service.
        scenario.close()
        // Grants the notification permission before relaunching.
        shadowOf(App.app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        ActivityScenario.launch(MainActivity::class.java)
        until { shadowOf(App.app).peekNextStartedService()?.component?.className == ProxyBoxService::class.java.name }
        // Robolectric only records started services, so the test creates the service and delivers
        // its start command itself.
        Robolectric.buildService(ProxyBoxService::class.java, shadowOf(App.app).nextStartedService).create().startCommand(0, 1)
        until { Box.status.value == Status.Started }
        // Stops the engine and waits, leaving nothing running for later tests.
        Box.stop()
        until { Box.status.value == Status.Stopped }
    }

    @Test fun perAppModeAndPresets() {
        shadowOf(App.app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        runBlocking { InstalledApps.load(App.app, force = true) }
        settings("代理范围")
        // Choosing include also switches the route scope to "apps".
        tap("只代理选中的")
        until { Prefs.routeScope.value == "apps" && Prefs.perAppMode.value == "include" }
        tap("排除选中的")
        tap("常用应用预设")
        tap("聊天社交")
        // The preset list holds only the chat package installed above, and switching to exclude
        // keeps it.
        until { Prefs.perAppMode.value == "exclude" && Prefs.perAppList.value == setOf("com.tencent.mm") }
    }

    @Test fun perAppPackageList() {
        settings("代理范围")
        // Newlines and commas both split the text; "不是包名" is not a valid package name and is
        // dropped, leaving two names.
        App.clipboard.setPrimaryClip(ClipData.newPlainText("", "com.example.b\ncom.example.a, 不是包名"))
        icon("从剪贴板导入")
        tap("替换已选")
        until { Prefs.perAppList.value == setOf("com.example.a", "com.example.b") }
        // com.example.a is not installed, and the list marks it so.
        shown("未安装 · com.example.a")
        icon("复制包名")
        // Copying gives the names sorted and joined by newlines, in the opposite order to the
        // clipboard text.
        assertEquals("com.example.a\ncom.example.b", App.clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test fun subscriptionInterval() {
        settings("自动更新订阅")
        tap("每 6 小时")
        until { Prefs.subAutoHours.value == 6 }
    }

    @Test fun testSettings() {
        settings("测速")
        tap("TCP 测试")
        tap("测试地址")
        // Choosing this preset sets testUrl to the URL asserted below.
        tap("Cloudflare")
        tap("确定")
        tap("超时时间")
        type("3000")
        tap("保存")
        tap("同时测试数")
        type("8")
        tap("保存")
        until { s.testMode == "tcp" && s.testUrl == "https://cp.cloudflare.com/generate_204" && s.testTimeout == 3000 && s.testConcurrency == 8 }
    }

    @Test fun sortAfterLatencyTest() {
        settings("测速", "测延迟后的排序")
        tap("按延迟")
        until { s.sortAfterTest == "latency" }
        shown("按延迟")
    }

    @Test fun numberOutOfRange() {
        settings("测速", "超时时间")
        type("99")
        tap("保存")
        // 99 is below the allowed 1000 to 30000 ms, so saving is refused and the stored value
        // stays 5000.
        shown("请输入 1000 到 30000")
        assertEquals(5000, s.testTimeout)
    }

    @Test fun notifications() {
        // With notifications off, the page offers "去开启", which opens the system's notification
        // settings for the app.
        shadowOf(App.notifications).setNotificationsEnabled(false)
        settings("通知栏")
        tap("常驻实时网速")
        tap("显示流量统计")
        tap("去开启")
        scenario.onActivity { assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(it).nextStartedActivity.action) }
        tap("每月结算日")
        type("15")
        tap("保存")
        until { !Prefs.notifySpeed.value && !Prefs.notifyStats.value && Prefs.billingDay.value == 15 }
    }

    @Test fun backgroundImage() {
        settings("背景图片")
        tap("选择图片")
        // Writes a 4×4 PNG to pick; its length is compared with the copy the app keeps.
        val png = file("bg.png").apply { outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        pick(png)
        until { Prefs.bgImage.value.isNotEmpty() }
        val copy = File(App.app.filesDir, Prefs.bgImage.value)
        // The picked image is copied into filesDir under the name kept in Prefs.bgImage.
        assertEquals(png.length(), copy.length())
        compose.waitForIdle()
        // Moves the opacity slider straight to 60 through its SetProgress action.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(60f) }
        tap("较强")
        tap("移除")
        until { Prefs.bgImage.value.isEmpty() && Prefs.bgOpacity.value == 60 && Prefs.bgBlur.value == "strong" }
        // Removing the image also deletes the copied file.
        assertFalse(copy.exists())
    }

    @Test fun glass() {
        settings("玻璃效果")
        until { Prefs.glass.value }
    }

    @Test fun hideFromRecents() {
        // One app task whose exclude-from-recents flag the setting is expected to switch on.
        val task = ShadowAppTask.newInstance()
        shadowOf(App.app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
        settings("在最近任务中隐藏")
        until { Prefs.hideRecents.value }
        compose.waitUntil(10_000) { shadowOf(task).isExcludedFromRecents }
    }

    @Test fun language() {
        File(App.app.filesDir, "data/lang").mkdirs()
        // A language file with a single entry; after switching, the Settings tab label must read
        // "設定".
        File(App.app.filesDir, "data/lang/zh-TW.json").writeText("""{"设置":"設定"}""")
        settings("语言")
        tap("繁體中文")
        until { Prefs.language.value == "zh-TW" && Lang.current == "zh-TW" }
        shown("設定")
    }

    @Test fun backupExport() {
        settings("备份与恢复")
        tap("导出")
        pick(file("plain.json"))
        // The first export has no password and is plain JSON with a "groups" key.
        until { file("plain.json").exists() && file("plain.json").readText().contains("\"groups\"") }
        // The password goes into both fields, then a second export is written encrypted.
        type("pw", 0)
        type("pw", 1)
        tap("导出")
        pick(file("locked.json"))
        until { file("locked.json").exists() && BackupCrypto.isEncrypted(file("locked.json").readText()) }
    }

    /** Exports one node under password "pw" and restores that file with [password]. */
    private fun restore(password: String) {
        runBlocking {
            Repo.importText("trojan://pw@127.0.0.1:443#甲")
            // Writes a backup of the one node, encrypted with password "pw", before the app is
            // opened.
            file("b.json").writeText(Repo.exportBackup(BackupParts(password = "pw")).getOrThrow())
        }
        settings("备份与恢复", "从备份恢复")
        pick(file("b.json"))
        shown("这个备份文件是加密的。")
        // Index 2 is the password field of the restore dialog.
        type(password, 2)
        tap("恢复")
    }

    @Test fun restoresEncryptedBackup() {
        restore("pw")
        // The restore adds the node from the file next to the one imported, so there are 2.
        until { Repo.allNodes.value.size == 2 }
    }

    @Test fun wrongBackupPassword() {
        restore("bad")
        shown("密码不对")
        // A wrong password leaves the one imported node as the only node.
        assertEquals(1, Repo.allNodes.value.size)
    }

    @Test fun advanced() {
        settings("高级", "远程 DNS")
        type("https://9.9.9.9/dns-query")
        tap("保存")
        tap("本地代理端口")
        type("7890")
        tap("保存")
        tap("FakeIP")
        tap("显示连接所属应用")
        tap("IPv6")
        tap("允许局域网连接")
        tap("更新规则集")
        // No rule sets are stored, so the update reports 0.
        shown("更新了 0 个规则集")
        until {
            s.remoteDns == "https://9.9.9.9/dns-query" && s.mixedPort == 7890 && !Prefs.fakeIp.value && Prefs.showApps.value &&
                s.enableIpv6 && s.allowLan
        }
    }

    @Test fun aboutAndUpdate() {
        lateinit var url: String
        // lateinit because the reply must hold the server's own URL, which is known only after
        // serve returns; the asset name uses the device's first ABI.
        val server = serve {
            """{"tag_name":"v9.0.0","body":"新功能","assets":[{"name":"NextBox-${Build.SUPPORTED_ABIS[0]}.apk","browser_download_url":"${url}x.apk"}]}"""
        }
        url = server.url
        try {
            // Points the update check at the local server.
            System.setProperty("nextbox.updateUrl", url)
            settings("关于 NextBox")
            shown(BuildConfig.VERSION_NAME)
            shown(Libbox.version())
            tap("检查更新")
            shown("发现新版本 v9.0.0")
            tap("下载")
            until { Updater.fetch.value?.file != null }
            shown("已下载，现在安装吗？")
            tap("安装")
            // Installing opens an activity whose data type is the APK MIME type.
            assertEquals("application/vnd.android.package-archive", shadowOf(App.app).nextStartedActivity.type)
        } finally {
            // Clears the download in finally, even on failure, then stops the server.
            Updater.closeFetch()
            server.stop(0)
        }
    }
}
