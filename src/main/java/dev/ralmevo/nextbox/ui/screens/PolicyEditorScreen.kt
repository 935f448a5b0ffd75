/*
 * Edits a policy group (分组代理): its name, which nodes it takes (one region, or any of some
 * words in the node name) and how it picks among them. PolicyEditorScreen loads the policy from
 * Repo.policies (id 0 is a new one), keeps the draft as Compose state and shows the nodes the
 * draft takes through Repo.previewPolicy. Saving and deleting go back to Repo through
 * savePolicyAndClose and deletePolicyAndClose, and onClose runs only after a success.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.data.Policy
import dev.ralmevo.nextbox.data.PolicyNode
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.ChoiceCard
import dev.ralmevo.nextbox.ui.GlassScreen
import dev.ralmevo.nextbox.ui.LocalBottomInset
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.NbLabeledField
import dev.ralmevo.nextbox.ui.Segmented
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.flagOf
import dev.ralmevo.nextbox.ui.policyMode
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.launch

/** The ways a policy picks its node, in the order the mode switch shows them. */
private val policyModes = listOf("auto", "speed", "fallback", "select")

/** Policy editor; id 0 means a new policy. */
@Composable
fun PolicyEditorScreen(id: Long, onClose: () -> Unit) {
    val c = Nb.c
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    val policies by Repo.policies.collectAsState()
    // The draft, for this id; savePolicyAndClose reads it from this state when saving.
    val p = remember(id) { mutableStateOf(Policy()) }
    // A new policy has nothing to load. An existing one is shown once the policy list holds it.
    var loaded by remember(id) { mutableStateOf(id == 0L) }
    LaunchedEffect(Unit) { Repo.loadPolicies() }
    LaunchedEffect(id, policies) {
        if (!loaded) policies.firstOrNull { it.id == id }?.let { p.value = it.toPolicy(); loaded = true }
    }
    // The nodes the draft takes, asked again whenever the draft changes.
    var preview by remember { mutableStateOf<List<PolicyNode>>(emptyList()) }
    LaunchedEffect(p.value) { preview = Repo.previewPolicy(p.value) }
    var regionQuery by remember { mutableStateOf("") }

    GlassScreen(
        topBar = {
            TopBar(
                T(if (id == 0L) "新建分组代理" else "编辑分组代理"),
                leading = { BarIcon(NbIcons.back, T("返回"), onClose) },
            )
        }
    ) { pad ->
        if (!loaded) return@GlassScreen
        val d = p.value
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(start = 16.dp, top = pad.calculateTopPadding() + 4.dp, end = 16.dp, bottom = LocalBottomInset.current + 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            NbLabeledField(T("名称"), d.name, { p.value = p.value.copy(name = it) }, placeholder = T("例如：日本自动"))
            // Which nodes it takes: those of one region, or those whose name holds a keyword.
            Segmented(
                listOf(T("按地区"), T("按关键字")), if (d.match == "keyword") 1 else 0,
                { i -> p.value = p.value.copy(match = if (i == 1) "keyword" else "country") },
            )
            if (d.match == "keyword") {
                NbLabeledField(
                    T("关键字"), d.keyword, { p.value = p.value.copy(keyword = it) },
                    placeholder = "IPLC 专线", footer = T("节点名称包含任意一个就算，用空格隔开"),
                )
            } else {
                NbField(
                    regionQuery, { regionQuery = it }, Modifier.fillMaxWidth(),
                    placeholder = { Text(T("搜索地区，例如 日本 或 JP")) }, singleLine = true,
                )
                // Places whose name holds the query or whose code is the query; the first eight show,
                // and the chosen one is checked.
                val q = regionQuery.trim()
                Repo.places.filter { q.isEmpty() || it.name.contains(q, true) || it.code.equals(q, true) }.take(8).forEach { pl ->
                    ChoiceCard(pl.code.equals(d.country, true), (flagOf(pl.code) + " " + pl.name).trim(), pl.code) {
                        p.value = p.value.copy(country = pl.code)
                    }
                }
            }
            // How it picks among its nodes.
            Segmented(
                policyModes.map { policyMode(it) }, policyModes.indexOf(d.mode),
                { i -> p.value = p.value.copy(mode = policyModes[i]) },
            )
            Text(
                T("%d 个节点", preview.size) + (if (preview.isEmpty()) "" else " · " + preview.joinToString("、") { it.name }),
                color = c.muted, maxLines = 3, style = NbType.small,
            )
            NbButton(T("保存"), { scope.launch { savePolicyAndClose(p, onClose, toast) } }, Modifier.fillMaxWidth())
            if (id != 0L) {
                NbButton(
                    T("删除分组代理"), { scope.launch { deletePolicyAndClose(id, onClose) } }, Modifier.fillMaxWidth(),
                    kind = BtnKind.Danger,
                )
            }
        }
    }
}
