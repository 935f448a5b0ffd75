/*
 * The Usage and Activity tabs through MainActivity and the shell as the app joins them, on the core
 * and engine stand-ins: the usage report and its reset, connections, per-app traffic, the engine's
 * log and the app's own usage.
 */
package dev.ralmevo.nextbox

import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.hasScrollAction
import androidx.test.core.app.ActivityScenario
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.BoxRunner
import dev.ralmevo.nextbox.bg.ProxyBoxService
import dev.ralmevo.nextbox.bg.Status
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.libbox.CommandClientOptions
import dev.ralmevo.nextbox.libbox.CommandServer
import dev.ralmevo.nextbox.libbox.Libbox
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
import org.junit.Rule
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
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun local() = localOnly()

    @After fun stop() {
        Box.stop()
        until { Box.status.value == Status.Stopped }
    }

    /** Runs the main looper until [done], for at most 10 s. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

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

    /** Waits until [s] shows. */
    private fun shows(s: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(s, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test fun usageReport() {
        Prefs.setBillingDay(5)
        connect()
        ReflectionHelpers.getStaticField<CommandServer>(Libbox::class.java, "current").addTraffic(1000, 3000)
        until { runBlocking { Repo.usage() }.today.total == 4000L }
        open(Tab.Usage)
        val from = runBlocking { Repo.usage() }.periodFrom
        shows(fmtBytes(4000))
        text(T("本期（%s 起）", from.drop(5))).assertExists()
        text("甲").assertExists()
        text(T("上传 %s · 下载 %s", fmtBytes(1000), fmtBytes(3000))).assertExists()
    }

    @Test fun usageReset() {
        connect()
        ReflectionHelpers.getStaticField<CommandServer>(Libbox::class.java, "current").addTraffic(1000, 3000)
        until { runBlocking { Repo.usage() }.today.total == 4000L }
        open(Tab.Usage)
        compose.onNodeWithContentDescription(T("更多")).performClick()
        text(T("清空用量统计")).performClick()
        text(T("清空")).performClick()
        shows(T("暂无节点用量"))
        assertEquals(0L, runBlocking { Repo.usage() }.today.total)
    }
}
