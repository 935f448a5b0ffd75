/*
 * The Rules overlay from MainActivity (Settings → 分流规则) through the shell, on the core stand-in:
 * route mode and its hint, card view, adding (domains; an app to a node), editing, switching, deleting and moving rules,
 * group proxies, scenes and DNS resolving, ad blocking, rule sets, the final target, the text
 * form, hiding off steps, the defaults, the route test and the DNS overrides of the settings.
 */
package dev.ralmevo.nextbox

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import dev.ralmevo.nextbox.data.Policy
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Rule
import dev.ralmevo.nextbox.data.SetItem
import dev.ralmevo.nextbox.ui.MainActivity
import dev.ralmevo.nextbox.ui.screens.InstalledApps
import dev.ralmevo.nextbox.ui.screens.Route
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule as TestRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp-xhdpi")
class RulesTest {
    /**
     * Creates no activity itself; each test launches MainActivity through ActivityScenario, and
     * this rule supplies the semantics tree, the idling and the clock that the helpers query.
     */
    @get:TestRule val compose = createEmptyComposeRule()

    /**
     * A getter, so every read goes back to Repo's state flow; until blocks therefore see a save as
     * soon as the repo publishes new settings.
     */
    private val settings get() = Repo.state.value.settings
    /**
     * Two fixture rules with different domains and targets, so order, deletion and edits can be
     * checked by comparing whole lists, e.g. listOf(b, a) after a move.
     */
    private val a = Rule("suffix", listOf("a.example"), "direct")
    private val b = Rule("suffix", listOf("b.example"), "proxy")

    /**
     * Runs the shared localOnly setup before each test, ahead of any Repo call or activity launch
     * the test makes.
     */
    @Before fun local() = localOnly()

    /** Stores [rules] (scenes kept), starts MainActivity and opens Settings → 分流规则. */
    private fun open(vararg rules: Rule) {
        // Rules are saved before the launch so the overlay's first frame already shows them; with
        // no arguments the stored list is left as it is.
        if (rules.isNotEmpty()) runBlocking { Repo.saveRules(rules.toList()) }
        ActivityScenario.launch(MainActivity::class.java)
        click("设置")
        click("分流规则")
    }

    /** Clicks the last node showing [text]: the one in the top sheet, dialog or page. */
    private fun click(text: String) {
        // onLast takes the node added last: when a label is on the page and also in an overlay
        // above it, the overlay's copy comes last, which is why addsAppRuleToANode clicks "指定节点…"
        // twice.
        compose.onAllNodesWithText(text).onLast().performClick()
        compose.waitForIdle()
    }

    private fun type(text: String, field: Int = 0) {
        // field indexes every editable node in tree order, so 0 is the first text field and 1 the
        // second; replacement clears the old text instead of appending to it.
        compose.onAllNodes(hasSetTextAction())[field].performTextReplacement(text)
        compose.waitForIdle()
    }

    /**
     * Polls done until it returns true and fails after 10 000 ms; saves reach Repo asynchronously,
     * so a plain assert straight after a click could run too early.
     */
    private fun until(done: () -> Boolean) = compose.waitUntil(10_000, done)

    @Test fun routeModeAndHint() {
        open()
        click("全局代理")
        until { settings.routeMode == "global" }
        click("切换到规则分流")
        until { settings.routeMode == "rule" }
    }

    @Test fun detailedCards() {
        open()
        click("详细")
        until { Prefs.ruleCardsDetailed.value }
        click("简约")
        until { !Prefs.ruleCardsDetailed.value }
    }

    @Test fun addsRule() {
        open()
        click("添加规则")
        // Mixed case and a full URL in two lines; the expected rule holds "example.com" and
        // "news.example.org", so the form lowercases each value and keeps only the host.
        type("Example.COM\nhttps://news.example.org/page")
        click("拦截")
        click("添加")
        // Checked with in rather than equality, since the rule list may already hold other rules.
        until { Rule("suffix", listOf("example.com", "news.example.org"), "block") in settings.rules }
    }

    @Test fun addsAppRuleToANode() {
        // Imports exactly one node so that Repo.profiles.value.single() below has one profile to
        // name.
        runBlocking { Repo.importText("trojan://pw@127.0.0.1:443#甲") }
        // Installs the package in Robolectric's package manager; without a PackageInfo the app
        // picker would have nothing to list.
        shadowOf(App.app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.chat"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.chat" }
        })
        // force = true reloads the app list so the package just installed is offered in the
        // picker.
        runBlocking { InstalledApps.load(App.app, force = true) }
        open()
        click("添加规则")
        click("应用")
        click("选择应用")
        click("com.example.chat")
        click("完成")
        click("指定节点…") // the chip, then the page's row
        click("指定节点…")
        click("甲")
        click("添加")
        // A rule that sends traffic to a node stores its target as "node:" followed by the profile
        // id.
        until { Rule("package", listOf("com.example.chat"), "node:${Repo.profiles.value.single().id}") in settings.rules }
    }

    @Test fun refusesRuleWithoutValues() {
        open()
        click("添加规则")
        click("IP")
        click("添加")
        // An empty value list is refused with a message before anything is saved.
        compose.onNodeWithText("至少填一项").assertExists()
        type("10.0.0.300")
        click("添加")
        // The last octet 300 is above 255, so the value does not parse and the message repeats the
        // rejected text; no rule of kind "cidr" reaches the settings.
        compose.onNodeWithText("不认识：10.0.0.300").assertExists()
        assertTrue(settings.rules.none { it.kind == "cidr" })
    }

    @Test fun editsRule() {
        open(a)
        click("域名 a.example")
        // Index 1: the rule's values are in the second editable field of the edit sheet.
        type("c.example", 1)
        click("保存")
        until { settings.rules == listOf(a.copy(values = listOf("c.example"))) }
    }

    @Test fun switchesRuleOff() {
        open(a)
        click("详细")
        // In the detailed view the first toggleable node is taken to be the switch of the only
        // stored rule.
        compose.onAllNodes(isToggleable())[0].performClick()
        until { settings.rules.single().disabled }
    }

    @Test fun deletesRule() {
        open(a, b)
        click("域名 a.example")
        click("删除")
        until { settings.rules == listOf(b) }
    }

    @Test fun movesRule() {
        open(a, b)
        val card = compose.onNodeWithText("域名 a.example")
        // A drag by hand: press, advance the clock 1000 ms so the press counts as long, then move.
        card.performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(1_000)
        // Six moves of a quarter card height each, 1.5 cards in all, carry a below b; waiting
        // after each lets the list react step by step.
        repeat(6) { card.performTouchInput { moveBy(Offset(0f, height / 4f)) }; compose.waitForIdle() }
        card.performTouchInput { up() }
        // Sends pending snapshot writes made outside composition, so the reorder reaches the
        // observers that save the rules.
        Snapshot.sendApplyNotifications()
        until { settings.rules == listOf(b, a) }
    }

    @Test fun deletesSelectedGroups() {
        runBlocking { listOf("甲组", "乙组").forEach { Repo.savePolicy(Policy(name = it)) } }
        open()
        // The long press starts selection on the first group, and the click on the second adds it.
        compose.onNodeWithText("甲组").performTouchInput { longClick() }
        click("乙组")
        compose.onNodeWithContentDescription("删除").performClick()
        click("删除")
        // Reloads the policies from storage on each poll, so the check sees what was written, not
        // only what is in memory.
        until { runBlocking { Repo.loadPolicies() }; Repo.policies.value.isEmpty() }
    }

    @Test fun sceneAndResolve() {
        open()
        click("详细")
        // Index 1 in the detailed view is taken to be the switch of the scene with id "cn".
        compose.onAllNodes(isToggleable())[1].performClick()
        until { settings.scenes.single { it.id == "cn" }.enabled.not() }
        click("绕过中国大陆")
        click("接管 DNS 解析")
        until { settings.bypassResolve == "remote" }
        click("直连 DNS 解析")
        // Direct resolving asks for confirmation; the setting changes only after this second
        // button.
        click("仍然使用")
        until { settings.bypassResolve == "direct" }
    }

    @Test fun adBlocking() {
        // Starts from a custom source, so choosing the built-in list shows up as the source
        // becoming empty.
        runBlocking { Repo.updateSettings(buildJsonObject { put("adBlockSource", "http://127.0.0.1:9/ads.txt") }) }
        open()
        click("屏蔽广告")
        click("开启")
        until { settings.blockAds }
        click("内置列表")
        until { settings.adBlockSource.isEmpty() }
        // buildConfig needs a selected node; with ads blocked, the built config must hold a route
        // whose outbound is "block".
        runBlocking { Repo.importText("trojan://pw@127.0.0.1:443#甲"); Repo.select(Repo.profiles.value.single().id) }
        assertTrue(Repo.buildConfig().contains("\"outbound\":\"block\""))
    }

    @Test fun addsAndUpdatesRuleSet() {
        // serve answers with this body, two domains on two lines; the server is stopped in finally
        // even when an assertion fails.
        val server = serve { "list.example\nads.example.net\n" }
        try {
            open()
            click("添加规则集")
            type("名单")
            // Two lines in the second field: per the assert below, the URL line becomes a "url"
            // item and the bare domain a "suffix" item, in that order.
            type(server.url + "list.txt\nb.example", 1)
            click("保存")
            until { settings.rules.any { it.isSet } }
            val set = settings.rules.single { it.isSet }
            assertEquals(Rule("set", target = "proxy", name = "名单", items = listOf(SetItem("url", listOf(server.url + "list.txt")), SetItem("suffix", listOf("b.example")))), set)
            click("名单")
            click("更新规则集")
            // Updating fetches the one URL item from the local server, so the message counts one
            // set.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("更新了 1 个规则集").fetchSemanticsNodes().isNotEmpty() }
        } finally {
            server.stop(0)
        }
    }

    @Test fun refusesRuleSetUrlThatFailsCheck() {
        open()
        click("添加规则集")
        type("坏")
        // The fetch of this URL is expected to fail, so the check before saving rejects it and no
        // set is stored.
        type("http://127.0.0.1:9/x.srs", 1)
        click("保存")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("规则集网址不可用", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(settings.rules.any { it.isSet })
    }

    @Test fun finalTargetANode() {
        // Selects the last node, so picking the first one as the final target is a change the test
        // can see.
        runBlocking { Repo.importText("trojan://pw@127.0.0.1:443#甲\ntrojan://pw@127.0.0.1:444#乙"); Repo.select(Repo.profiles.value.last().id) }
        open()
        click("其余流量")
        click("指定节点…")
        click("甲")
        until { settings.finalTarget == "node:${Repo.profiles.value.first().id}" }
        // Once the picker closes, the only node showing "甲" is the final step's label.
        until { compose.onAllNodesWithText("甲").fetchSemanticsNodes().size == 1 } // the 其余流量 step names the node
        // The config names the final outbound by the node's name, not by "node:" and its id.
        assertTrue(Repo.buildConfig().contains("\"final\":\"甲\""))
    }

    @Test fun textFormSavesItself() {
        open(a)
        click("文本模式")
        // Typing the text form of [a, b] is enough to save; there is no save button.
        type(Route.toText(listOf(a, b), emptyList()))
        until { settings.rules == listOf(a, b) }
        // A save that fails takes the promise of saving away.
        File(App.app.filesDir, "data/settings.json").run { delete(); mkdir() }
        type(Route.toText(listOf(b), emptyList()))
        // After that failed save, the hint that changes are saved automatically is expected to
        // vanish.
        until { compose.onAllNodes(hasText("修改会自动保存", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun hidesOffSteps() {
        open()
        click("隐藏未开启的步骤")
        until { settings.routeHideOff }
        // Ad blocking is off here, so hiding off steps removes its row.
        until { compose.onAllNodesWithText("屏蔽广告").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun restoresDefaults() {
        open(a)
        // The first click opens a confirmation, the second one inside it restores.
        click("恢复默认")
        click("恢复默认")
        // defaults() returns a pair; its first part is the default rule list.
        until { settings.rules == Route.defaults().first }
    }

    @Test fun routeTestAndRuleFromIt() {
        // With b pointed at block, the route test has a rule to hit for any subdomain of
        // b.example.
        open(b.copy(target = "block"))
        click("试一试")
        type("www.b.example")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("结果").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("命中「域名 b.example」：「b.example」").assertExists()
        click("想换个走法？加一条规则")
        // The rule form opens with two editable fields both holding the tested host.
        compose.onAllNodes(hasSetTextAction() and hasText("www.b.example")).assertCountEquals(2)
    }

    @Test fun dnsOverrideWithHits() {
        runBlocking { Repo.importText("trojan://pw@node.example.org:443#甲") }
        ActivityScenario.launch(MainActivity::class.java)
        click("设置")
        click("高级")
        click("DNS 复写")
        click("添加")
        type("example.org")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("也用于 1 个节点的服务器地址").fetchSemanticsNodes().isNotEmpty() }
        type("1.1.1.1", 1)
        click("保存")
        until { settings.dnsOverrides.singleOrNull()?.domains == listOf("example.org") }
    }
}
