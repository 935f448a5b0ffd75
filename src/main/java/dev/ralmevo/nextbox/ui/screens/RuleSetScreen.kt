/*
 * Edits one rule set: a rule of kind "set" whose entries are typed one per line, each as
 * `kind:value` or untyped (a URL is a rule-set address, an IP an IP range, anything else a
 * domain). Saving checks every new rule-set address through Repo.checkRuleSetUrl first and keeps
 * the page open when one fails. index is the set's place in settings.rules, or negative for a new
 * set, which goes where Route puts new rules.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Rule
import dev.ralmevo.nextbox.data.SetItem
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.GlassScreen
import dev.ralmevo.nextbox.ui.LocalBottomInset
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.launch

/** The rule-set page behind the shell's RuleSet overlay. */
@Composable
fun RuleSetScreen(index: Int, onBack: () -> Unit) {
    val c = Nb.c
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    val state by Repo.state.collectAsState()
    val policies by Repo.policies.collectAsState()
    // The fields are seeded once from the set being edited, or empty for a new set.
    val rule = remember { state.settings.rules.getOrNull(index)?.takeIf { it.isSet } }
    var name by remember { mutableStateOf(rule?.name.orEmpty()) }
    var text by remember { mutableStateOf(rule?.items.orEmpty().flatMap { i -> i.values.map { "${i.kind}:$it" } }.joinToString("\n")) }
    var target by remember { mutableStateOf(rule?.target ?: "proxy") }
    var enabled by remember { mutableStateOf(rule?.disabled != true) }
    var busy by remember { mutableStateOf(false) }

    fun save() {
        val lines = text.split('\n').map { it.trim() }.filter { it.isNotEmpty() }
        val parsed = lines.map { it to Route.parseItem(it) }
        val bad = parsed.filter { it.second == null || it.second!!.second.isEmpty() }.map { it.first }
        if (name.isBlank()) return toast.error(T("规则集需要名称"))
        if (bad.isNotEmpty()) return ReportBadAction(toast)(bad)
        if (lines.isEmpty()) return toast.error(T("至少填一项"))
        // Entries of one kind share a SetItem, each value once, in the order typed.
        val items = parsed.mapNotNull { it.second }.groupBy({ it.first }, { it.second })
            .map { (kind, values) -> SetItem(kind, values.distinct()) }
        val known = rule?.items.orEmpty().filter { it.kind == "url" }.flatMap { it.values }.toSet()
        val urls = items.filter { it.kind == "url" }.flatMap { it.values }.filter { it !in known }
        busy = true
        scope.launch {
            // Every new address must pass its check before anything is saved.
            for (url in urls) {
                val err = Repo.checkRuleSetUrl(url).exceptionOrNull()
                if (err != null) {
                    busy = false
                    toast.error(T("规则集网址不可用：%s", url), err.message)
                    return@launch
                }
            }
            val settings = Repo.state.value.settings
            val next = Rule(kind = "set", target = target, disabled = !enabled, name = name.trim(), items = items)
            val rules = settings.rules.toMutableList()
            if (rule != null && index < rules.size) rules[index] = next else rules.add(Route.insertAt(rules), next)
            Repo.saveRules(rules, settings.scenes)
                .onSuccess { toast.ok(T("已保存")); onBack() }
                .onFailure { toast.error(it.message ?: T("保存失败")) }
            busy = false
        }
    }

    GlassScreen({
        TopBar(
            T(if (rule == null) "添加规则集" else "编辑规则集"),
            leading = { BarIcon(NbIcons.back, T("返回"), onBack) },
            actions = {
                if (rule != null) BarIcon(NbIcons.trash, T("删除"), {
                    scope.launch {
                        val s = Repo.state.value.settings
                        Repo.saveRules(s.rules.filterIndexed { i, _ -> i != index }, s.scenes)
                            .onSuccess { toast.ok(T("已删除")); onBack() }
                            .onFailure { toast.error(it.message ?: T("删除失败")) }
                    }
                }, tint = c.bad)
            },
        )
    }) { padding ->
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(start = 16.dp, top = padding.calculateTopPadding() + 6.dp, end = 16.dp, bottom = LocalBottomInset.current + 24.dp),
        ) {
            NbField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(T("名称")) }, placeholder = { Text(T("例如：公司内网、游戏加速")) }, singleLine = true)
            Spacer(Modifier.height(12.dp))
            EnabledCard(T("启用这个规则集"), enabled) { enabled = it }
            Spacer(Modifier.height(12.dp))
            NbField(
                text, { text = it }, Modifier.fillMaxWidth(), label = { Text(T("每行一个")) },
                placeholder = { Text("google.com\n1.2.3.0/24\npackage:com.example.app\ngeosite:netflix\nhttps://example.com/rules.srs") },
                minLines = 6,
            )
            Text(T("不写类型时：网址是规则集网址，IP 是 IP 段，其余当作域名"), Modifier.padding(start = 4.dp, top = 6.dp), color = c.muted, style = NbType.small)
            Spacer(Modifier.height(14.dp))
            Text(T("去向"), color = c.text, style = NbType.bodyBold.copy(fontSize = 14.sp))
            Spacer(Modifier.height(8.dp))
            TargetChips(target, policies, onChange = { target = it })
            Spacer(Modifier.height(18.dp))
            NbButton(T("保存"), { save() }, Modifier.fillMaxWidth(), enabled = !busy)
            // Sets that load addresses can fetch them again now instead of waiting for the daily
            // update.
            if (rule?.items.orEmpty().any { it.kind == "url" }) {
                Spacer(Modifier.height(8.dp))
                NbButton(T("更新规则集"), { scope.launch { updateRuleSetsAndReport(toast) } }, Modifier.fillMaxWidth(), BtnKind.Secondary)
            }
        }
    }
}
