/*
 * The start and the Home tab through MainActivity and the shell as the app joins them, on the core
 * and engine stand-ins: status and node, connect and stop, route mode, bypass, the clipboard and
 * shared-text imports, a connect intent, the update dialog, the last crash's report and
 * auto-select's notice.
 */
package dev.ralmevo.nextbox

import android.Manifest
import android.content.ClipData
import android.content.Intent
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.ProxyBoxService
import dev.ralmevo.nextbox.bg.Status
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Scene
import dev.ralmevo.nextbox.data.Updater
import dev.ralmevo.nextbox.ui.MainActivity
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Every test runs on a fixed 360×640 dp xhdpi screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeTest {
    /**
     * An empty compose rule launches no activity; each test starts MainActivity through start().
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Two nodes, 甲 and 乙, in that order; the order of the links sets the order of the imported
     * profiles.
     */
    private val links = "trojan://pw@127.0.0.1:443#甲\nss://YWVzLTEyOC1nY206cHc@127.0.0.1:8388#乙"

    @Before fun local() {
        localOnly()
        // Grants the notification permission to the application before each test.
        shadowOf(App.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After fun stop() = stopBox()

    /** Starts MainActivity with [intent] (a plain launch by default). */
    private fun start(intent: Intent = Intent(App.app, MainActivity::class.java)) =
        ActivityScenario.launch<MainActivity>(intent).also { compose.waitForIdle() }

    /** Imports [links] (two nodes) and selects the first, without the proxy's TUN. */
    private fun node(links: String = this.links) = runBlocking {
        Repo.importText(links)
        Repo.select(Repo.profiles.value.first().id)
        Repo.updateSettings(buildJsonObject { put("tunEnabled", false) })
    }

    /** Runs the proxy service Box asked for, until Box is Started. */
    private fun service() {
        // Takes the service intent that the UI's connect made Box queue, then checks that it names
        // the proxy service.
        val intent = shadowOf(App.app).nextStartedService
        assertEquals(ProxyBoxService::class.java.name, intent.component!!.className)
        // Builds and starts the service by hand, because Robolectric does not start it from the
        // intent.
        Robolectric.buildService(ProxyBoxService::class.java, intent).create().startCommand(0, 1)
        until { Box.status.value == Status.Started }
    }

    /**
     * Matches by substring, so text inside a longer label still counts.
     */
    private fun text(s: String) = compose.onNodeWithText(s, substring = true)

    @Test fun showsNodeConnectsAndStops() {
        node()
        start()
        // Substring matching can find several nodes with this text, so the test checks the first
        // one.
        compose.onAllNodesWithText("未连接", true).onFirst().assertExists()
        text("甲").assertExists()
        compose.onNodeWithContentDescription("连接").performClick()
        service()
        // The UI picks up the Started status later, so the test polls instead of asserting at
        // once.
        until { compose.onAllNodesWithText("已连接", true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("断开连接").performClick()
        until { Box.status.value == Status.Stopped }
    }

    @Test fun connectIntentConnectsOnce() {
        node()
        // The connect extra makes the launch itself start the connection, with no tap.
        val scenario = start(Intent(App.app, MainActivity::class.java).putExtra(MainActivity.EXTRA_CONNECT, true))
        service()
        // Recreating the activity runs it again with the same intent; the status must still be
        // Started afterwards.
        scenario.recreate()
        compose.waitForIdle()
        assertEquals(Status.Started, Box.status.value)
    }

    @Test fun routeModeSegment() {
        start()
        text("全局代理").performClick()
        // The segment tap changes the stored route mode, which the test waits to see.
        until { Repo.state.value.settings.routeMode == "global" }
    }

    @Test fun bypassSwitch() {
        runBlocking { Repo.saveRules(emptyList(), listOf(Scene("cn", false, "direct"))) }
        start()
        // onNode needs exactly one toggleable node on screen, here the bypass switch.
        compose.onNode(isToggleable()).performClick()
        until { Repo.state.value.settings.bypassCn }
        // In global mode the stored bypass shows as off; tapping its row turns it on, in rule mode.
        runBlocking { Repo.setRouteMode("global") }
        text("绕过中国大陆").performClick()
        until { Repo.state.value.settings.routeMode == "rule" }
        // The switch shows as on again once the route mode is back to rule.
        compose.onNode(isToggleable()).assertIsOn()
    }

    @Test fun importsClipboard() {
        start()
        // The clipboard is cleared first, so the first tap shows the empty-clipboard message.
        App.clipboard.clearPrimaryClip()
        compose.onNodeWithContentDescription("从剪贴板导入").performClick()
        text("剪贴板是空的").assertExists()
        App.clipboard.setPrimaryClip(ClipData.newPlainText("", links))
        compose.onNodeWithContentDescription("从剪贴板导入").performClick()
        until { Repo.profiles.value.map { it.name } == listOf("甲", "乙") }
        // Imported nodes go into the group that is current at the time.
        assertEquals(Repo.state.value.currentGroupId, Repo.profiles.value.first().groupId)
    }

    @Test fun sharedTextAsksFirst() {
        // Shared text opens a confirmation first; the check below shows nothing is imported before
        // it is accepted.
        start(Intent(Intent.ACTION_SEND).setClass(App.app, MainActivity::class.java).putExtra(Intent.EXTRA_TEXT, links))
        text("导入内容").assertExists()
        assertEquals(0, Repo.profiles.value.size)
        // Exact matching is used, because the substring "导入" also appears in "导入内容".
        compose.onNodeWithText("导入").performClick()
        until { Repo.profiles.value.size == 2 }
    }

    @Test fun offersCrashReportOnce() {
        // The thread is started and joined, so its uncaught exception happens before the activity
        // launches and the launch can offer a report of it.
        Thread { throw IllegalStateException("崩溃测试") }.apply { start(); join() }
        val scenario = start()
        compose.onNodeWithText("复制").performClick()
        assertTrue(App.clipboard.primaryClip!!.getItemAt(0).text.contains("崩溃测试"))
        scenario.recreate()
        compose.waitForIdle()
        // After recreation the crash banner is gone, so the report is offered only once.
        text("上次运行时崩溃了").assertDoesNotExist()
    }

    @Test fun autoSelectSwitchShowsNotice() {
        ServerSocket(0, 8, InetAddress.getByName("127.0.0.1")).use { live ->
            online()
            node("trojan://pw@127.0.0.1:9#断\ntrojan://pw@127.0.0.1:${live.localPort}#通")
            start()
            compose.onNodeWithContentDescription("连接").performClick()
            service()
            // The notice names the node that failed and the node it switched to.
            until { compose.onAllNodesWithText("断 连不上，已换到 通", true).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test fun updateDialog() {
        val server = serve { """{"tag_name":"v9.0.0","body":"新功能"}""" }
        try {
            // Points the update check at the local server, which answers with tag v9.0.0.
            System.setProperty("nextbox.updateUrl", server.url)
            start()
            runBlocking { Updater.check(false) }
            until { compose.onAllNodesWithText("发现新版本 v9.0.0", true).fetchSemanticsNodes().isNotEmpty() }
            // The dialog also shows the running version next to the new one.
            text("当前版本 2.4.4").assertExists()
        } finally {
            server.stop(0)
        }
    }
}
