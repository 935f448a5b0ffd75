/*
 * Sheets that add rules. AddRuleSheet starts from a RuleDraft and offers four kinds of rule:
 * websites by domain, apps, IP addresses or ranges, and regions. Its values are checked and
 * normalized by RuleUi, then placed into the rule list by RuleUi.place, which merges them into a
 * matching rule or inserts a new one where Route puts new rules. ConnectionRuleSheet is opened on
 * a connection of the activity page: it offers a rule for that host and app, or closes the
 * connection.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.Segmented
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.launch

/** Rule kind of each tab of the add sheet: websites, apps, IPs, regions. */
private val draftKinds = listOf("suffix", "package", "cidr", "geoip")

/** Bottom sheet that adds one rule, seeded from [draft]; [onDismiss] closes it. */
@Composable
fun AddRuleSheet(draft: RuleDraft, onDismiss: () -> Unit) {
    val c = Nb.c
    val ctx = LocalContext.current
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    val state by Repo.state.collectAsState()
    val policies by Repo.policies.collectAsState()
    var tab by remember { mutableIntStateOf(draft.tab) }
    // Domains and IPs are typed one per line; the draft's text seeds whichever tab it opens on.
    var domains by remember { mutableStateOf(if (draft.tab == 0) draft.text else "") }
    var ips by remember { mutableStateOf(if (draft.tab == 2) draft.text else "") }
    var apps by remember { mutableStateOf(draft.apps) }
    var regions by remember { mutableStateOf(emptySet<String>()) }
    var target by remember { mutableStateOf(draft.target) }
    var pickingApps by remember { mutableStateOf(false) }
    val installed by produceState<List<AppItem>>(emptyList()) { value = InstalledApps.load(ctx) }

    NbSheet(onDismiss) {
        Text(T("添加规则"), color = c.text, style = NbType.big)
        Segmented(listOf(T("网站"), T("应用"), T("IP"), T("地区")), tab, { tab = it }, Modifier.padding(vertical = 12.dp), 38.dp)
        when (tab) {
            0 -> NbField(domains, { domains = it }, Modifier.fillMaxWidth(), label = { Text(T("输入域名，一行一个")) }, placeholder = { Text("example.com\nnews.example.org") }, minLines = 3)
            1 -> AppsField(apps, installed) { pickingApps = true }
            2 -> NbField(ips, { ips = it }, Modifier.fillMaxWidth(), label = { Text(T("IP 地址或 IP 段，一行一个")) }, placeholder = { Text("10.0.0.0/8\n1.1.1.1") }, minLines = 3)
            else -> RegionField(regions) { regions = it }
        }
        Spacer(Modifier.height(14.dp))
        Text(T("去向"), color = c.text, style = NbType.bodyBold.copy(fontSize = 14.sp))
        Spacer(Modifier.height(8.dp))
        TargetChips(target, policies, onChange = { target = it })
        Spacer(Modifier.height(18.dp))
        NbButton(T("添加"), {
            val kind = draftKinds[tab]
            // Typed values go through RuleUi's checks; apps and regions are taken as picked.
            val (values, rejected) = when (tab) {
                0 -> RuleUi.parseValues(kind, domains)
                2 -> RuleUi.parseValues(kind, ips)
                1 -> apps.toList() to emptyList()
                else -> regions.toList() to emptyList()
            }
            if (rejected.isNotEmpty()) {
                ReportBadAction(toast)(rejected)
                return@NbButton
            }
            if (values.isEmpty()) {
                toast.error(T("至少填一项"))
                return@NbButton
            }
            val settings = state.settings
            scope.launch {
                Repo.saveRules(RuleUi.place(settings.rules, kind, values, target), settings.scenes)
                    .onSuccess { toast.ok(T("已添加规则")); onDismiss() }
                    .onFailure { toast.error(it.message ?: T("保存失败")) }
            }
        }, Modifier.fillMaxWidth())
    }
    if (pickingApps) {
        AppsPicker(installed, apps, onPick = { apps = it; pickingApps = false }, onClose = { pickingApps = false })
    }
}

/**
 * Sheet for one connection: [host] reached by the app [label] ([pkg]), through the proxy when
 * [viaProxy]. "Add a rule" hands the host and app on through [onAddRule].
 */
@Composable
fun ConnectionRuleSheet(
    host: String,
    pkg: String,
    label: String,
    viaProxy: Boolean,
    onAddRule: () -> Unit,
    onCloseConnection: () -> Unit,
    onDismiss: () -> Unit,
) {
    val c = Nb.c
    NbSheet(onDismiss) {
        Text(host, color = c.text, style = NbType.big)
        Text(
            (if (pkg.isEmpty()) "" else "$label · ") + T(if (viaProxy) "走代理" else "直连"),
            Modifier.padding(top = 2.dp, bottom = 16.dp), color = c.muted, style = NbType.small,
        )
        NbButton(T("为它加一条规则"), { onDismiss(); onAddRule() }, Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))
        NbButton(T("断开这个连接"), { onDismiss(); onCloseConnection() }, Modifier.fillMaxWidth(), BtnKind.Secondary)
    }
}
