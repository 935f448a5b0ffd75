/*
 * The Usage and Activity tabs through MainActivity and the shell as the app joins them, on the core
 * and engine stand-ins: the usage report and its reset, connections (closing them, a rule from
 * one), per-app traffic, the engine's log and the app's own usage.
 */
package dev.ralmevo.nextbox

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.BoxRunner
import dev.ralmevo.nextbox.bg.ProxyBoxService
import dev.ralmevo.nextbox.bg.Status
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Rule
import dev.ralmevo.nextbox.libbox.CommandClientOptions
import dev.ralmevo.nextbox.libbox.CommandServer
import dev.ralmevo.nextbox.libbox.Libbox
import dev.ralmevo.nextbox.nbcore.Nbcore
import dev.ralmevo.nextbox.ui.MainActivity
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Tab
import dev.ralmevo.nextbox.ui.fmtBytes
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule as TestRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class UsageActivityTest {
    @get:TestRule val compose = createEmptyComposeRule()

    @Before fun local() = localOnly()

    @After fun stop() = stopBox()

    /** Imports a node that nothing answers, connects through the proxy service until Started. */
    private fun connect() = runBlocking {
        Repo.importText("trojan://pw@127.0.0.1:9#甲")
        Repo.select(Repo.profiles.value.single().id)
        Repo.updateSettings(buildJsonObject { put("tunEnabled", false) })
        Box.start()
        Robolectric.buildService(ProxyBoxService::class.java, shadowOf(App.app).nextStartedService).create().startCommand(0, 1)
        until { Box.status.value == Status.Started }
    }

    /** Starts MainActivity and opens [tab] in the nav bar. */
    private fun open(tab: Tab) {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNode(hasText(T(tab.label)) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
        compose.waitForIdle()
    }

    private fun text(s: String) = compose.onNodeWithText(s, substring = true)

    private fun tap(s: String) = compose.onNodeWithText(s).performClick()

    /** Waits until [s] shows. */
    private fun shows(s: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(s, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Counts 1000 bytes up and 3000 down through node 甲, as the background service hands them to the core. */
    private fun traffic() = runBlocking {
        Repo.importText("trojan://pw@127.0.0.1:9#甲")
        Nbcore.addTraffic(Repo.profiles.value.single().id, 1000, 3000, 1000, 3000)
    }

    @Test fun usageReport() {
        Prefs.setBillingDay(5)
        traffic()
        open(Tab.Usage)
        shows(fmtBytes(4000))
        text(T("本期（%s 起）", runBlocking { Repo.usage() }.periodFrom.drop(5))).assertExists()
        text("甲").assertExists()
        text(T("上传 %s · 下载 %s", fmtBytes(1000), fmtBytes(3000))).assertExists()
    }

    @Test fun usageReset() {
        traffic()
        open(Tab.Usage)
        compose.onNodeWithContentDescription(T("更多")).performClick()
        text(T("清空用量统计")).performClick()
        tap(T("清空"))
        shows(T("暂无节点用量"))
        assertEquals(0L, runBlocking { Repo.usage() }.today.total)
    }

    /** An app connects to [destination] through node 甲: the engine stand-in opens it, as nothing connects through it. */
    private fun conn(destination: String, pkg: String) =
        ReflectionHelpers.getStaticField<CommandServer>(Libbox::class.java, "current").addConnection(destination, "甲", pkg)

    @Test fun connectionsClosedOneAndAll() {
        open(Tab.Activity)
        text(T("未连接")).assertExists()
        connect()
        shows(T("暂无连接"))
        conn("a.example:443", "")
        conn("b.example:443", "com.example.chat")
        shows(T("连接 %d", 2))
        tap("a.example:443")
        tap(T("断开这个连接"))
        shows(T("连接 %d", 1))
        tap(T("全部断开"))
        shows(T("暂无连接"))
    }

    /** "Add a rule" opens the route test with the connection's host and app, which meets the app's rule. */
    @Test fun ruleFromConnection() {
        runBlocking { Repo.saveRules(listOf(Rule("package", listOf("com.example.chat"), "direct"))) }
        connect()
        open(Tab.Activity)
        conn("b.example:443", "com.example.chat")
        shows("b.example:443")
        tap("b.example:443")
        tap(T("为它加一条规则"))
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText("b.example")).fetchSemanticsNodes().isNotEmpty() }
        shows(T("这个应用的所有连接都按这条走，不看网址。"))
    }

    @Test fun appTrafficAndFilter() {
        Prefs.setShowApps(true)
        File(App.app.filesDir, "app_traffic.tsv").writeText("${LocalDate.now()}\tcom.example.chat\t1000\t3000\t2")
        connect()
        open(Tab.Activity)
        tap(T("应用"))
        shows(T("还没有流量"))
        ReflectionHelpers.getStaticField<CommandServer>(Libbox::class.java, "current").run { addTraffic(addConnection("b.example:443", "甲", "com.example.news"), 500, 1500) }
        shows("com.example.news") // listed once its connection carries bytes
        tap(T("今天"))
        shows(T("%d 个连接", 2))
        text("com.example.chat").performClick()
        shows(T("只看 %s", "com.example.chat"))
        text("b.example:443").assertDoesNotExist()
        text(T("只看 %s", "com.example.chat")).performClick()
        shows("b.example:443")
    }

    @Test fun logs() {
        connect()
        open(Tab.Activity)
        tap(T("日志"))
        shows(T("暂无日志"))
        // Group tests of the node nobody answers make the engine write error lines.
        val client = Libbox.newCommandClient(BoxRunner.QuietHandler(), CommandClientOptions())
        repeat(40) { client.urlTest("select") }
        val refused = "Connection refused"
        shows(refused)
        // Scrolled away from the newest line, the list stops following and counts what arrives.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        client.urlTest("select")
        shows(T("%d 条新日志", 1))
        text(T("%d 条新日志", 1)).performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("↓", substring = true).fetchSemanticsNodes().isEmpty() }
        compose.onAllNodesWithText(refused, substring = true).onLast().performTouchInput { longClick() }
        assertEquals(listOf(refused), App.clipboard.primaryClip!!.getItemAt(0).text.lines().map { it.substringAfterLast(": ") })
        tap(T("复制全部"))
        assertEquals(41, App.clipboard.primaryClip!!.getItemAt(0).text.lines().size)
        tap(T("清空"))
        shows(T("暂无日志"))
    }

    @Test fun selfUsage() {
        connect()
        open(Tab.Activity)
        tap(T("占用"))
        shows(T("内核协程"))
        text(T("未连接时只有界面")).assertDoesNotExist()
    }
}
