/*
 * The Nodes tab through MainActivity and the shell as the app joins them, on the core and engine
 * stand-ins, with subscriptions served from a local HTTP server: groups and subscriptions, the node
 * list and its menus, the imports (clipboard, a QR code from the camera stand-in) and the node and
 * chain editors.
 */
package dev.ralmevo.nextbox

import android.Manifest
import android.content.ClipData
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.MainActivity
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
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

/**
 * Repo outlives each test's app instance, so state such as open questions is cleared in stop().
 */
@RunWith(RobolectricTestRunner::class)
// 320dp wide: at 360dp and wider, a dialog holding a text field never gets idle under Robolectric.
@Config(qualifiers = "w320dp-h800dp")
class NodesTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Each request to the server reads links at that moment, so reassigning links changes what the
     * subscription serves on its next fetch.
     */
    private var links = "trojan://pw@127.0.0.1:443#甲\nss://YWVzLTEyOC1nY206cHc@127.0.0.1:8388#乙"
    /**
     * The server is created with each test instance and stopped in stop(), so every test gets its
     * own port.
     */
    private val server = serve { links }

    @Before fun local() = localOnly()

    @After fun stop() {
        server.stop(0)
        // Repo outlives the test's app: questions left open would show in the next test.
        Repo.clearNameAsk()
        Repo.clashAnswered()
        // The camera and WARP addresses are set only by importsScannedQrCode and
        // warpNodeInItsGroup. Clearing them stops them from reaching later tests.
        System.clearProperty("nextbox.camera")
        System.clearProperty("nextbox.warp")
    }

    /** Starts the app with the two nodes in the current group and opens the Nodes tab. */
    private fun nodes(import: Boolean = true) {
        // import = false is for tests that add their nodes themselves, through the UI or through
        // subscription().
        if (import) runBlocking { Repo.importText(links) }
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        compose.onAllNodesWithText("节点").onFirst().performClick()
        compose.waitForIdle()
    }

    /** A subscription group from the local server, made current. */
    private fun subscription(): Long = runBlocking {
        Repo.addSubscription("机场", server.url)
        // The subscription is looked up as the first group marked isSubscription, so this expects
        // no other subscription group to exist yet.
        val id = Repo.state.value.groups.first { it.isSubscription }.id
        Repo.selectGroup(id)
        id
    }

    /** [until], then lets the screen settle. */
    private fun until(done: () -> Boolean) {
        // Uses the default limit of 10 s from Local.kt.
        dev.ralmevo.nextbox.until(done = done)
        compose.waitForIdle()
    }

    private fun text(s: String) = compose.onNodeWithText(s, substring = true)
    private fun click(s: String) = shown(compose.onAllNodesWithText(s))
    private fun icon(s: String) = shown(compose.onAllNodesWithContentDescription(s))

    /** Clicks the first of [nodes] that is laid out (the card pager also keeps pages it does not show). */
    private fun shown(nodes: SemanticsNodeInteractionCollection) {
        // A page that is kept but not shown has zero width. If no match is laid out, indexOfFirst
        // gives -1 and the lookup fails the test.
        nodes[nodes.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.width > 0f }].performClick()
        compose.waitForIdle()
    }
    /**
     * Text fields are counted in tree order, so an index depends on which fields the open dialog
     * or page shows.
     */
    private fun field(i: Int): SemanticsNodeInteraction = compose.onAllNodes(hasSetTextAction())[i]
    /**
     * first() throws if currentGroupId names no group.
     */
    private fun current() = Repo.state.value.groups.first { it.id == Repo.state.value.currentGroupId }

    /** Long-presses the row of node [name], which opens its menu. */
    private fun rowMenu(name: String) {
        text(name).performTouchInput { longClick() }
        compose.waitForIdle()
    }

    @Test fun addsGroupButNotWithoutName() {
        nodes()
        click("添加")
        click("新建分组")
        // Clicking 创建 with the name still empty must show the error and add nothing.
        click("创建")
        text("分组名称不能为空").assertExists()
        // Moves the paused Compose clock 10 s ahead before the second attempt.
        compose.mainClock.advanceTimeBy(10_000)
        click("添加")
        click("新建分组")
        field(0).performTextInput("工作")
        click("创建")
        until { Repo.state.value.groups.any { it.name == "工作" } }
    }

    @Test fun addsSubscriptionAndReportsOneThatFails() {
        nodes()
        click("添加")
        click("添加订阅")
        field(0).performTextInput("坏的")
        field(1).performTextInput("http://127.0.0.1:9/")
        // [0] is the tab's own 添加 button, and [1] is the one in the subscription dialog.
        compose.onAllNodesWithText("添加")[1].performClick()
        // Port 9 has no listener, so the fetch fails and the message names the failure.
        until { compose.onAllNodesWithText("获取订阅失败", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.mainClock.advanceTimeBy(10_000)
        click("添加")
        click("添加订阅")
        field(0).performTextInput("机场")
        field(1).performTextInput(server.url)
        compose.onAllNodesWithText("添加")[1].performClick()
        // Only the nodes in the group named 机场 are counted. Both links from the server must land
        // there.
        until { Repo.allNodes.value.count { n -> Repo.state.value.groups.any { it.id == n.groupId && it.name == "机场" } } == 2 }
    }

    @Test fun addsSubscriptionUrlFromClipboard() {
        ActivityScenario.launch(MainActivity::class.java)
        App.clipboard.setPrimaryClip(ClipData.newPlainText("", server.url)) // a bare address is no http node
        icon("从剪贴板导入") // Home's button
        // nameAsk becomes non-null when the app asks what to name the subscription it found.
        until { Repo.nameAsk.value != null }
        field(0).performTextReplacement("我的订阅")
        // onLast picks the dialog's 添加, which comes after Home's own.
        compose.onAllNodesWithText("添加").onLast().performClick()
        until { Repo.allNodes.value.count { n -> Repo.state.value.groups.any { it.id == n.groupId && it.name == "我的订阅" && it.isSubscription } } == 2 }
    }

    @Test fun deadSubscriptionUrlFromClipboardSaysSo() {
        ActivityScenario.launch(MainActivity::class.java)
        App.clipboard.setPrimaryClip(ClipData.newPlainText("", "http://127.0.0.1:9/sub?token=dead"))
        icon("从剪贴板导入")
        until { compose.onAllNodesWithText("获取订阅失败", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun editsAndDeletesSubscription() {
        val id = subscription()
        nodes(import = false)
        icon("更多")
        click("编辑订阅")
        field(0).performTextReplacement("新名字")
        // Field 2 is the DNS resolver. Its value is checked below through the group's
        // dns.resolver.
        field(2).performTextInput("223.5.5.5")
        click("保存")
        until { current().name == "新名字" && current().dns?.resolver == "223.5.5.5" }
        icon("更多")
        click("删除分组")
        compose.onAllNodesWithText("删除").onFirst().performClick()
        until { Repo.state.value.groups.none { it.id == id } }
    }

    @Test fun switchesAndReordersGroups() {
        runBlocking { Repo.addGroup("乙组") }
        nodes()
        // Taken before the drag. With two groups, the first one ending last shows that the order
        // was swapped.
        val first = Repo.state.value.groups.first()
        icon("切换分组")
        click("乙组")
        until { current().name == "乙组" }
        icon("切换分组")
        // The second group's grip, dragged up above the first.
        compose.onAllNodesWithContentDescription("拖动调整顺序", useUnmergedTree = true)[1].performTouchInput {
            // Two moves, 100 px up in total, carry the grip above the first group before it is
            // released.
            down(center); moveBy(Offset(0f, -40f)); moveBy(Offset(0f, -60f)); up()
        }
        until { Repo.state.value.groups.last().id == first.id }
    }

    @Test fun updatesSubscriptionFromItsCard() {
        subscription()
        // The subscription was fetched with two nodes. After the update it must hold only 丙.
        links = "trojan://pw@127.0.0.1:443#丙"
        nodes(import = false)
        icon("更新订阅")
        until { Repo.profiles.value.map { it.name } == listOf("丙") }
    }

    @Test fun warpNodeInItsGroup() {
        // Points WARP generation at a local address instead of the app's default.
        System.setProperty("nextbox.warp", "127.0.0.1:2408")
        nodes()
        click("添加")
        click("生成 WARP 节点")
        until { current().name == "WARP" && Repo.profiles.value.singleOrNull()?.type == "wireguard" }
        until { compose.onAllNodesWithText("已生成 WARP 节点：WARP", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun selectsNode() {
        nodes()
        click("乙")
        until { Repo.state.value.selectedId == Repo.profiles.value.first { it.name == "乙" }.id }
    }

    @Test fun multiSelectCopiesAndDeletes() {
        nodes()
        rowMenu("甲")
        click("多选")
        click("乙")
        icon("复制链接")
        until { App.clipboard.primaryClip?.getItemAt(0)?.text?.lines()?.size == 2 }
        icon("删除")
        compose.onAllNodesWithText("删除").onFirst().performClick()
        until { Repo.profiles.value.isEmpty() }
    }

    @Test fun reordersNodesByDrag() {
        nodes()
        text("甲").performTouchInput {
            // Holding for 1000 ms before moving starts the drag, and 250 px down carries 甲 below
            // 乙.
            down(center); advanceEventTime(1000); moveBy(Offset(0f, 250f)); up()
        }
        until { Repo.profiles.value.map { it.name } == listOf("乙", "甲") }
    }

    @Test fun sortsByNameAndLatency() {
        nodes()
        icon("更多")
        click("排列方式")
        click("按名称")
        until { current().sortBy == "name" }
        // The sort menu stays open after the first choice, so 最快延迟 is clicked without opening it
        // again.
        click("最快延迟")
        until { current().sortBy == "latency" }
    }

    @Test fun searchesAndFilters() {
        nodes()
        icon("搜索节点")
        field(0).performTextInput("乙")
        text("找到 1 个").assertExists()
        // Filtering removes the non-matching row from the tree altogether, not just from view.
        compose.onAllNodesWithText("甲").fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
    }

    @Test fun showsAndCopiesNodeQr() {
        nodes()
        rowMenu("甲")
        click("显示二维码")
        until { compose.onAllNodesWithText("复制链接").fetchSemanticsNodes().isNotEmpty() }
        click("复制链接")
        until { App.clipboard.primaryClip?.getItemAt(0)?.text?.startsWith("trojan://") == true }
    }

    @Test fun importsClipboardFromAddSheet() {
        nodes(import = false)
        App.clipboard.setPrimaryClip(ClipData.newPlainText("", links))
        click("添加")
        click("剪贴板导入")
        until { Repo.profiles.value.size == 2 }
    }

    @Test fun importsScannedQrCode() {
        // The QR code holds both links, so one scan imports two nodes. A matrix cell that is true
        // becomes a black pixel (0), and any other cell becomes white.
        val matrix = QRCodeWriter().encode(links, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xffffff)
        val dir = Files.createTempDirectory("camera").toFile()
        // The camera reads image files from this folder.
        System.setProperty("nextbox.camera", dir.path)
        // The permission is granted before the scan is opened, so no permission prompt comes up.
        shadowOf(App.app).grantPermissions(Manifest.permission.CAMERA)
        nodes(import = false)
        click("添加")
        click("扫描二维码")
        // Written beside the folder and moved in, so the camera never reads half a file.
        val frame = File(dir.parentFile, dir.name + ".png").also { ImageIO.write(image, "png", it) }
        frame.renameTo(File(dir, "1.png"))
        until { Repo.profiles.value.size == 2 }
    }

    /** A Clash subscription: its review, then the nodes, a policy group, its rules and DNS in the app and the config. */
    @Test fun clashSubscriptionReviewedAndImported() {
        // 旧 is of type ssr. The summary expects 2 of the 3 entries to convert, making 2 rule sets.
        // The nameserver-policy and hosts entries count as the 2 DNS rewrites.
        links = """
            proxies:
              - {name: 港A, type: trojan, server: 127.0.0.1, port: 443, password: pw}
              - {name: 港B, type: ss, server: 127.0.0.1, port: 8388, cipher: aes-128-gcm, password: pw}
              - {name: 旧, type: ssr, server: 127.0.0.1, port: 1}
            proxy-groups:
              - {name: 选择, type: select, proxies: [港A, 港B, DIRECT]}
            rules:
              - DOMAIN-SUFFIX,a.example,选择
              - DOMAIN,b.example,港B
              - MATCH,选择
            dns: {nameserver-policy: {+.corp.example: 127.0.0.2}}
            hosts: {fixed.example: 127.0.0.3}
        """.trimIndent()
        nodes(import = false)
        click("添加")
        click("添加订阅")
        field(0).performTextInput("机场")
        field(1).performTextInput(server.url)
        compose.onAllNodesWithText("添加")[1].performClick()
        until { Repo.clashAsk.value != null }
        // Clicking the summary line comes before 导入.
        text("能转换 2 / 3 条，分成 2 个规则集").performClick()
        click("导入")
        until { compose.onAllNodesWithText("导入了 1 个分组代理、2 条规则（2 个规则集）、2 条 DNS 复写").fetchSemanticsNodes().isNotEmpty() }
        text("港B").assertExists()
        until { compose.onAllNodesWithText("1 个分组代理").fetchSemanticsNodes().isNotEmpty() } // the policy page, without leaving the tab
        val policy = Repo.policies.value.single()
        assertEquals("选择" to "select", policy.name to policy.mode)
        // The two set rules must point, in order, at the 选择 policy and at the 港B node, by their
        // ids.
        assertEquals(listOf("policy:${policy.id}", "node:" + Repo.profiles.value.first { it.name == "港B" }.id),
            Repo.state.value.settings.rules.filter { it.isSet }.map { it.target })
        // The first profile is selected before buildConfig is called.
        runBlocking { Repo.select(Repo.profiles.value.first().id) }
        val config = Repo.buildConfig()
        // The fragments are compact JSON, so the config must hold them byte for byte, with no
        // spaces after colons or commas.
        for (part in listOf("\"domain_suffix\":[\"a.example\"],\"outbound\":\"选择\"", "\"domain\":[\"b.example\"],\"outbound\":\"港B\"",
            "\"address\":\"127.0.0.2\"", "\"predefined\":{\"fixed.example\":[\"127.0.0.3\"]}")) assertTrue(part, part in config)
    }

    @Test fun editsNode() {
        nodes()
        rowMenu("甲")
        click("编辑")
        // The editor's two fields are the name (0) and the outbound JSON (1).
        until { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
        // An outbound whose type is no string is refused with a message, not a crash.
        field(1).performTextReplacement("{\"type\":{\"name\":\"trojan\"}}")
        click("保存")
        text("JSON 格式不对").assertExists()
        // A valid outbound together with a new name must save the node as 丁.
        field(1).performTextReplacement("{\"type\":\"trojan\",\"server\":\"127.0.0.1\",\"server_port\":443,\"password\":\"pw\"}")
        field(0).performTextReplacement("丁")
        click("保存")
        until { Repo.profiles.value.any { it.name == "丁" } }
    }

    @Test fun buildsChain() {
        nodes()
        click("添加")
        click("新建链式代理")
        click("添加节点")
        compose.onAllNodesWithText("甲").onFirst().performClick()
        compose.onAllNodesWithText("乙").onFirst().performClick()
        // 确定 is matched as a substring, since the button's label may carry more text.
        compose.onNodeWithText("确定", substring = true).performClick()
        click("保存")
        until { Repo.allNodes.value.any { it.isChain && it.chain.size == 2 } }
        // Both picked nodes are kept as members, which matches the two steps in chain.
        assertEquals(2, Repo.allNodes.value.first { it.isChain }.members.size)
    }
}
