/*
 * The Nodes tab's tests, duplicates and policy groups through MainActivity and the screens as the
 * app joins them, on the core stand-in, with local servers on 127.0.0.1 as the nodes (an http
 * proxy that answers every request itself, or a port nothing listens on): latency by URL and by
 * TCP, speed on mobile data, unlock, cancel, clearing results, sorting after a test, duplicates,
 * policy cards, deleting policies and the policy editor (from the Rules overlay).
 */
package dev.ralmevo.nextbox

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.sun.net.httpserver.HttpServer
import dev.ralmevo.nextbox.data.Policy
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.MainActivity
import dev.ralmevo.nextbox.ui.fmtSpeed
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Tests build their nodes through Repo before MainActivity starts, and each HTTP server they start
 * is added to servers so that stop() can close it after the test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NodeTestsTest {
    /**
     * An empty rule has no activity of its own, so every test launches MainActivity through
     * ActivityScenario, either in nodesTab() or directly, before it touches the screen.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val servers = mutableListOf<HttpServer>()

    /**
     * Runs before each test, so the update, probe, speed and unlock addresses already point at
     * port 9 when MainActivity starts.
     */
    @Before fun local() = localOnly()

    /**
     * stop(0) closes each server without waiting for exchanges still in progress, so a node that
     * sleeps in its handler cannot hold up the end of the test.
     */
    @After fun stop() = servers.forEach { it.stop(0) }

    /** A node that answers: an http proxy on 127.0.0.1 that serves 64 KB for any request after [wait] ms. */
    private fun live(name: String, wait: Long = 0): Long {
        // Port 0 lets the system pick a free port, which is read back from s.address.port, so
        // parallel or repeated runs never fight over a fixed port.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            Thread.sleep(wait)
            // The length is declared as 65536 before the body is written, so the client gets a
            // fixed-length response of exactly the bytes that follow.
            ex.sendResponseHeaders(200, 65536)
            ex.responseBody.use { it.write(ByteArray(65536)) }
        }
        s.start()
        servers += s
        // The server's port becomes the node's server_port, which is what ties this server to the
        // saved node.
        return node(name, s.address.port)
    }

    /** A node that does not answer: nothing listens on its port. */
    private fun dead(name: String) = node(name, ServerSocket(0).use { it.localPort })

    /**
     * runBlocking lets the save finish before the test goes on, so the node is already in Repo
     * when the activity starts; getOrThrow fails the test at once if the saved Result is a
     * failure.
     */
    private fun node(name: String, port: Int) = runBlocking {
        val out = buildJsonObject { put("type", "http"); put("server", "127.0.0.1"); put("server_port", port) }
        Repo.saveProfile(Profile(name = name, type = "http", outbound = out)).getOrThrow().id
    }

    /** The test address never leaves the node, which answers it itself (as localOnly() points the speed and unlock addresses). */
    private fun settings(vararg kv: Pair<String, Any>) = runBlocking {
        // testUrl is put first, so a caller's own "testUrl" pair would replace it, because a later
        // put with the same key overwrites an earlier one.
        Repo.updateSettings(buildJsonObject {
            put("testUrl", "http://127.0.0.1:9/")
            // An Int stays a JSON number and any other value becomes a string. For example,
            // "testConcurrency" to 1 gives 1, and "sortAfterTest" to "none" gives "none".
            for ((k, v) in kv) put(k, if (v is Int) JsonPrimitive(v) else JsonPrimitive(v.toString()))
        }, false)
    }

    /**
     * single() throws when no node, or more than one node, has the name, so the tests give their
     * nodes distinct names.
     */
    private fun byName(name: String) = Repo.allNodes.value.single { it.name == name }

    /** Starts MainActivity on the Nodes tab. */
    private fun nodesTab() = ActivityScenario.launch(MainActivity::class.java).also {
        // Lets the first composition finish before the tab label is looked up.
        compose.waitForIdle()
        // onFirst keeps the click working when more than one node carries the text 节点.
        compose.onAllNodesWithText("节点").onFirst().performClick()
        compose.waitForIdle()
    }

    /** Clicks the first shown node of [all] (the card pager composes its neighbours too). */
    private fun shown(all: SemanticsNodeInteractionCollection) {
        (0 until all.fetchSemanticsNodes().size).map { all[it] }.first { it.isDisplayed() }.performClick()
        compose.waitForIdle()
    }

    private fun click(text: String) = shown(compose.onAllNodesWithText(text))

    private fun icon(desc: String) = shown(compose.onAllNodesWithContentDescription(desc))

    /** Waits for [text], which a job may show only once its coroutine has run. */
    private fun shows(text: String, substring: Boolean = false) =
        dev.ralmevo.nextbox.until(15, { text }) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** [until] for at most 15 s, then lets the screen settle. */
    private fun until(done: () -> Boolean) {
        // Fully qualified because this private until shadows the one in Local.kt that it calls.
        dev.ralmevo.nextbox.until(15, done = done)
        compose.waitForIdle()
    }

    @Test fun groupLatencyByUrlShowsEachResultAndClears() {
        // 甲 answers and 乙's port has no listener. sortAfterTest "none" keeps the rows in their
        // saved order while the results come in.
        live("甲")
        dead("乙")
        settings("sortAfterTest" to "none")
        nodesTab()
        icon("测延迟")
        // A negative latency on 乙 marks its failure. Waiting on it as well as on the empty testing
        // set makes sure both results are saved before the screen is checked.
        until { Repo.testing.value.isEmpty() && byName("乙").latency < 0 }
        assertEquals("url", byName("甲").latencyKind)
        // The expected text is built from the saved latency, so the row must show that same number
        // followed by " ms".
        shows("${byName("甲").latency} ms")
        shows("超时")
        icon("更多")
        click("清除延迟结果")
        shows("已清除 2 个节点的延迟结果")
        // Clearing is checked against 0, the latency a node that was never tested also has.
        until { Repo.allNodes.value.all { it.latency == 0 } }
    }

    @Test fun selectedNodesByTcp() {
        live("甲")
        dead("乙")
        live("丙")
        settings("testMode" to "tcp", "sortAfterTest" to "none")
        nodesTab()
        // The long press opens the row menu. 多选 starts the selection with 甲, and clicking 乙 adds
        // it, so only those two are tested.
        compose.onNodeWithText("甲").performTouchInput { longClick() }
        click("多选")
        click("乙")
        icon("测延迟")
        until { Repo.testing.value.isEmpty() && byName("乙").latency < 0 }
        assertEquals("tcp", byName("甲").latencyKind)
        assertTrue(byName("甲").latency > 0)
        // 丙 answers too, so its latency staying 0 shows that it was left out of the run.
        assertEquals(0, byName("丙").latency)
    }

    @Test fun speedOnMobileDataWarnsThenMeasures() {
        val cm = App.app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        // Marking the active network as cellular is what makes the speed test show the mobile-data
        // warning before it starts.
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        live("甲")
        dead("乙")
        settings("speedTestSeconds" to 1)
        nodesTab()
        icon("测下载速度")
        shows("正在使用移动数据，测速会消耗手机流量")
        // The limit of 1 s comes from speedTestSeconds and is only part of a longer sentence, so
        // it is matched as a substring.
        shows("每个节点最多 1 秒或 10 MB", true)
        click("开始")
        // The run is over when speedRun is null again, and 乙's failure is saved as a non-empty
        // speedError.
        until { Repo.speedRun.value == null && byName("乙").speedError.isNotEmpty() }
        // fmtSpeed turns the saved speed into the text the row is expected to show.
        shows(fmtSpeed(byName("甲").speed))
        shows("失败")
        icon("更多")
        click("清除测速结果")
        until { Repo.allNodes.value.all { it.speedAt == 0L } }
    }

    /** Node 甲 answers each service's address itself: Netflix only its originals, YouTube in the US, ChatGPT refused. */
    @Test fun unlockCheckFromTheRowMenu() {
        // One server plays all three services. /netflix answers 404, /youtube answers 200 with
        // loc=US, and any other path answers 403. The expected labels are 仅自制剧, 可用 · US and 不可用.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            val (code, body) = mapOf("/netflix" to (404 to ""), "/youtube" to (200 to "loc=US\n")).getOrDefault(ex.requestURI.path, 403 to "")
            // With HttpServer a length of -1 means no body, while 0 would mean a chunked one. So
            // the 404 and 403 replies send headers only, and writing the empty body adds nothing.
            ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.length.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        servers += s.apply { start() }
        node("甲", s.address.port)
        nodesTab()
        compose.onNodeWithText("甲").performTouchInput { longClick() }
        click("检测解锁")
        shows("甲 · 解锁检测")
        // unlockAt becoming non-zero shows that the results were saved, and the empty unlockRun
        // shows that no check is still running.
        until { Repo.unlockRun.value.isEmpty() && byName("甲").unlockAt != 0L }
        shows("检测 · 结果仅供参考", true)
        for (label in listOf("仅自制剧", "可用 · US", "不可用")) shows(label)
    }

    @Test fun cancelStopsARunningTest() {
        // Each node waits 3 s before answering, and testConcurrency 1 runs them one at a time, so
        // the stop arrives while the first node is still waiting.
        live("甲", wait = 3000)
        live("乙", wait = 3000)
        settings("testConcurrency" to 1, "sortAfterTest" to "none")
        nodesTab()
        icon("测延迟")
        icon("停止测延迟")
        // The 测延迟 icon returning in place of 停止测延迟 shows on screen that the run has ended.
        until { Repo.testing.value.isEmpty() && compose.onAllNodesWithContentDescription("测延迟").fetchSemanticsNodes().isNotEmpty() }
        // Exactly one node keeping latency 0 shows that the run stopped before reaching it.
        assertEquals(1, Repo.allNodes.value.count { it.latency == 0 })
    }

    @Test fun sortAfterTestAppliesTheChoice() {
        // 乙 is saved before 甲, so only sorting can produce the order 甲, 乙, with the node that
        // failed placed after the one that answered.
        dead("乙")
        live("甲")
        settings()
        nodesTab()
        icon("测延迟")
        click("按延迟")
        click("开始测速")
        until { Repo.testing.value.isEmpty() && Repo.profiles.value.map { it.name } == listOf("甲", "乙") }
        // The choice made in the dialog is also kept as the sortAfterTest setting.
        assertEquals("latency", Repo.state.value.settings.sortAfterTest)
    }

    @Test fun duplicatesFoundAndDeleted() {
        // Both nodes get the same outbound, because the port only supplies a number and is closed
        // at once. That makes them one duplicate pair.
        val port = ServerSocket(0).use { it.localPort }
        node("甲", port)
        node("乙", port)
        nodesTab()
        icon("更多")
        click("重复节点")
        shows("找到 1 个重复节点", true)
        click("删除 1 个")
        until { Repo.allNodes.value.size == 1 }
    }

    /** A manual policy over the 日本 nodes, shown on the policies page. */
    private fun policiesPage(): Long {
        // Both names contain 日本, so the keyword policy saved below covers both nodes.
        live("日本 1")
        live("日本 2")
        settings()
        // The policy is saved before launch, so the policies page lists it from the start.
        val id = runBlocking { Repo.savePolicy(Policy(name = "日本手动", match = "keyword", keyword = "日本", mode = "select")).getOrThrow().id }
        nodesTab()
        icon("切换分组")
        click("分组代理")
        return id
    }

    @Test fun policyCardUsePickOpenAndTest() {
        val id = policiesPage()
        click("日本手动")
        // Clicking the card makes this policy the selected one, which the toast below confirms.
        until { Repo.state.value.selectedPolicy == id }
        shows("已改用分组代理“日本手动”")
        icon("展开")
        click("日本 2")
        // Picking a member inside the expanded card sets the policy's selected node.
        until { Repo.policies.value.single().selected == byName("日本 2").id }
        icon("测这一组的延迟")
        // Both nodes are live members of the group, so every latency ends above 0.
        until { Repo.testing.value.isEmpty() && Repo.allNodes.value.all { it.latency > 0 } }
        icon("收起")
        // After 收起, no member row is composed at all.
        assertEquals(0, compose.onAllNodesWithText("日本 1").fetchSemanticsNodes().size)
    }

    @Test fun deletePoliciesFromTheSelection() {
        policiesPage()
        // The long press starts the selection. The first 删除 is the action, and [1] is the
        // confirming button in the dialog that follows.
        compose.onNodeWithText("日本手动").performTouchInput { longClick() }
        compose.waitForIdle()
        compose.onAllNodesWithText("删除").onFirst().performClick()
        compose.waitForIdle()
        compose.onAllNodesWithText("删除")[1].performClick()
        until { Repo.policies.value.isEmpty() }
    }

    @Test fun policyEditorCreatesEditsAndDeletes() {
        live("日本 1")
        // 香港 1 does not match the keyword, so the preview counts only 日本 1.
        live("香港 1")
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        click("设置")
        click("分流规则")
        // The editor opens from a row of the Rules overlay and closes back onto it (its 其余流量 step).
        fun open(row: String) = compose.onNodeWithText(row).performScrollTo().performClick().also { compose.waitForIdle() }
        // Field 0 is the name. The keyword field appears only after 按关键字 is picked, and it becomes
        // field 1.
        open("新建分组代理")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("日本自动")
        click("按关键字")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("日本")
        until { compose.onAllNodesWithText("1 个节点 · 日本 1").fetchSemanticsNodes().isNotEmpty() }
        click("保存")
        // 其余流量 belongs to the Rules overlay, so seeing it shows that the editor has closed back
        // onto it.
        shows("其余流量")
        val saved = Repo.policies.value.single()
        assertEquals(listOf("日本自动", "keyword", "日本"), listOf(saved.name, saved.match, saved.keyword))
        open("日本自动")
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("日本手动")
        click("手动选择")
        click("保存")
        shows("其余流量")
        // The save is not finished when the overlay returns, so the test waits for the new mode.
        until { Repo.policies.value.single().mode == "select" }
        assertEquals("日本手动", Repo.policies.value.single().name)
        open("日本手动")
        click("删除分组代理")
        shows("其余流量")
        until { Repo.policies.value.isEmpty() }
    }
}
