/*
 * Compose screens for two DNS settings: per-domain DNS overrides and per-subscription DNS. Each
 * setting has a settings row that opens a bottom sheet, and each sheet switches in place between a
 * list and an editor. The override sheet keeps a local copy of the list and shows it at once on
 * every change. It then writes only the dnsOverrides key through Repo.updateSettings and asks
 * Repo.overrideHits how many nodes each entry also matches. The subscription sheet keeps no copy;
 * it renders the groups it is given and sends toggles and edits to Repo.useSubscriptionDns or
 * Repo.setGroupDns.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.data.DnsOverride
import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.GroupDns
import dev.ralmevo.nextbox.data.OverrideHits
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.nbJson
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.LeaveWhenEmpty
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NavRow
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.NbLabeledField
import dev.ralmevo.nextbox.ui.NbSwitch
import dev.ralmevo.nextbox.ui.NbTextButton
import dev.ralmevo.nextbox.ui.Segmented
import dev.ralmevo.nextbox.ui.SelectTick
import dev.ralmevo.nextbox.ui.SelectionBar
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.rememberSelection
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject

/*
 * 「DNS 复写」—— 让指定域名改用别的 DNS 或固定 IP;以及「订阅专属 DNS」的入口行与弹层。
 */

// MARK: 编辑器

/// 添加 / 编辑单条复写。
@Composable
private fun ColumnScope.DnsOverrideEditor(
    editing: DnsOverride?,
    onDismiss: () -> Unit,
    onSave: (DnsOverride) -> Unit,
) {
    // 目标种类:0 = DNS 服务器,1 = 固定 IP。编辑时按已有条目是否带 IP 推回。
    var kind by remember { mutableIntStateOf(if (editing?.ips?.isNotEmpty() == true) 1 else 0) }
    // All fields are seeded once from editing. A new entry therefore starts empty with viaProxy
    // on, and an edited entry shows its domains and IPs one per line.
    var domains by remember { mutableStateOf(editing?.domains?.joinToString("\n") ?: "") }
    var server by remember { mutableStateOf(editing?.server ?: "") }
    var viaProxy by remember { mutableStateOf(editing?.viaProxy ?: true) }
    var ips by remember { mutableStateOf(editing?.ips?.joinToString("\n") ?: "") }
    // Becomes true on the first save tap and never goes back, so error texts stay live while the
    // user corrects the fields.
    var submitted by remember { mutableStateOf(false) }
    // 校验红字只在点过保存后显示
    val domainsError = if (submitted && domains.split().isEmpty()) T("至少填一个域名") else ""
    val serverError = if (submitted && kind == 0 && server.isBlank()) {
        T("填写 DNS 服务器地址")
    } else {
        ""
    }
    val ipsError = if (submitted && kind == 1 && ips.split().isEmpty()) {
        T("至少填一个 IP")
    } else {
        ""
    }

    Text(
        T(if (editing == null) "添加 DNS 复写" else "编辑 DNS 复写"),
        modifier = Modifier.padding(bottom = 14.dp),
        color = Nb.c.text,
        style = NbType.big,
    )
    // Switching kind does not clear the other kind's text. Only the fields of the chosen kind are
    // validated and saved.
    Segmented(
        listOf(T("DNS 服务器"), T("固定 IP")),
        kind,
        { kind = it },
        Modifier,
        40.dp,
    )
    Column(
        modifier = Modifier.padding(top = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        NbLabeledField(
            label = T(if (kind == 0) "域名（含子域名）" else "完整域名"),
            value = domains,
            onChange = { domains = it },
            placeholder = if (kind == 0) "netflix.com" else "nas.home.arpa",
            footer = T("每行一个，也可以用逗号分开"),
            error = domainsError,
            singleLine = false,
            minLines = 2,
        )
        // The server field exists only for kind 0 and the IP list only for kind 1. The hidden
        // field keeps its text in case the user switches back.
        if (kind == 0) {
            NbLabeledField(
                label = T("DNS 服务器"),
                value = server,
                onChange = { server = it },
                placeholder = "10.8.0.53",
                error = serverError,
                mono = true,
            )
        } else {
            NbLabeledField(
                label = "IP",
                value = ips,
                onChange = { ips = it },
                placeholder = "192.168.1.20",
                footer = T("每行一个，也可以用逗号分开"),
                error = ipsError,
                singleLine = false,
                mono = true,
            )
        }
    }

    // Holds the match result for the draft. It is null when no domains are typed, which hides the
    // hint below.
    var draftHits by remember { mutableStateOf<OverrideHits?>(null) }
    // 命中节点反馈:键入防抖 250ms;统计只看域名,服务器地址用占位值
    LaunchedEffect(kind, domains, ips) {
        // Each change to kind, domains or ips restarts this effect and cancels the pending delay.
        // Only a pause of 250ms in typing reaches the lookup.
        delay(250)
        val list = domains.split()
        draftHits = if (list.isEmpty()) {
            null
        } else {
            // The lookup gets a one-entry list and takes its first result. An empty result also
            // yields null.
            Repo.overrideHits(
                listOf(
                    if (kind == 0) {
                        DnsOverride(domains = list, server = "-")
                    } else {
                        DnsOverride(domains = list, ips = ips.split())
                    }
                )
            ).firstOrNull()
        }
    }

    AnimatedVisibility((draftHits?.count ?: 0) > 0) {
        // The content can still be drawn while the box animates out after draftHits turns null.
        // This check draws nothing in that case.
        val hits = draftHits ?: return@AnimatedVisibility
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Nb.c.good.copy(alpha = 0.1f))
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text(
                T("也用于 %d 个节点的服务器地址", hits.count),
                color = Nb.c.text,
                style = NbType.small.copy(fontWeight = FontWeight.SemiBold),
            )
            val names = hits.names ?: emptyList()
            // When more nodes match than names were returned, a trailing ellipsis marks the rest.
            // For example, count 5 with 3 names shows "a · b · c · …".
            Text(
                names.joinToString(" · ") + if (hits.count > names.size) " · …" else "",
                color = Nb.c.muted,
                fontFamily = FontFamily.Monospace,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = NbType.small,
            )
            // Shown only when the DNS server is queried through the proxy, because node addresses
            // are resolved without it.
            if (kind == 0 && viaProxy) {
                Text(
                    T("解析节点地址时直接查询，不经代理：这时节点还没连上。"),
                    color = Nb.c.muted,
                    style = NbType.small,
                )
            }
        }
    }

    // The proxy switch applies only to DNS-server overrides. Fixed-IP entries are always saved
    // with viaProxy false.
    if (kind == 0) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
                .clip(RoundedCornerShape(10.dp))
                .clickable { viaProxy = !viaProxy }
                .padding(start = 4.dp, top = 4.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(T("经代理查询"), color = Nb.c.text, style = NbType.body)
                Text(T("机场提供的解锁 DNS 一般需要打开"), color = Nb.c.muted, style = NbType.small)
            }
            NbSwitch(viaProxy, { viaProxy = it })
        }
    }

    SheetButtons(
        cancel = T("取消"),
        onCancel = onDismiss,
        saveLabel = T("保存"),
        onSave = {
            submitted = true
            val ok = domains.split().isNotEmpty() &&
                if (kind == 0) server.isNotBlank() else ips.split().isNotEmpty()
            if (ok) {
                // Copying from the edited entry keeps fields this form does not show, such as
                // disabled. A new entry starts from DnsOverride's defaults.
                val base = editing ?: DnsOverride()
                onSave(
                    if (kind == 0) {
                        // Clearing ips matters because the editor and the list both treat a
                        // non-empty ips as a fixed-IP entry.
                        base.copy(
                            domains = domains.split(),
                            server = server.trim(),
                            viaProxy = viaProxy,
                            ips = emptyList(),
                        )
                    } else {
                        // Clearing server and viaProxy keeps a fixed-IP entry free of leftover DNS
                        // settings from an earlier edit.
                        base.copy(
                            domains = domains.split(),
                            server = "",
                            viaProxy = false,
                            ips = ips.split(),
                        )
                    }
                )
            }
        },
    )
}

/**
 * The no-argument call resolves to this helper. It splits on whitespace, ASCII and full-width
 * commas, the ideographic comma and semicolons, then drops empty pieces. For example,
 * "a.com，b.com\n c.com;" gives [a.com, b.com, c.com], and ",,\n" gives an empty list.
 */
private fun String.split(): List<String> =
    split(Regex("[\\s,，、;；]+")).map { it.trim() }.filter { it.isNotEmpty() }

// MARK: 外观入口行

/// 外观页「DNS 复写」一行,摘要 =「未设置」/「N 条」。
@Composable
fun DnsOverridesRow(overrides: List<DnsOverride>) {
    // Only this flag controls whether the sheet is shown. The sheet closes by resetting it through
    // onDismiss.
    var open by remember { mutableStateOf(false) }
    NavRow(
        title = T("DNS 复写"),
        sub = T("指定域名改用别的 DNS 或固定 IP"),
        meta = if (overrides.isEmpty()) T("未设置") else T("%d 条", overrides.size),
        onClick = { open = true },
    )
    if (open) DnsOverridesSheet(overrides = overrides, onDismiss = { open = false })
}

// MARK: 复写列表弹层

/// 复写列表;添加/编辑在本弹层内原位切换。批量删除需要二次确认。
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun DnsOverridesSheet(overrides: List<DnsOverride>, onDismiss: () -> Unit) {
    val colors = Nb.c
    val scope = rememberCoroutineScope()
    val toast = LocalToast.current
    // Seeded once from overrides when the sheet opens. Every later change goes through save, which
    // updates this copy before writing it out.
    var list by remember { mutableStateOf(overrides) }
    // One int selects the sheet's mode. Because list.getOrNull(-1) is null, the add mode opens the
    // editor with no entry to edit.
    var editorKey by remember { mutableIntStateOf(-2) } // -2 = 列表,-1 = 添加,>=0 = 编辑该条
    val selection = rememberSelection<Int>()
    var deleteMark by remember { mutableStateOf(false) }
    // LeaveWhenEmpty is given the selection together with the current item count.
    LeaveWhenEmpty(selection, list.size)
    var hits by remember { mutableStateOf<List<OverrideHits>>(emptyList()) }
    // Runs again whenever the list changes. Results are read by position, so hits[i] is paired
    // with list[i].
    LaunchedEffect(list) { hits = Repo.overrideHits(list) }

    // 落盘:只写 dnsOverrides 一项,失败时提示
    fun save(next: List<DnsOverride>) {
        // The list updates before the write finishes. If the write fails, the user sees a toast
        // but the new list stays on screen.
        list = next
        scope.launch {
            // Encodes the whole list. The settings patch holds only this one key, so other
            // settings are not included.
            val element = nbJson.encodeToJsonElement(ListSerializer(DnsOverride.serializer()), next)
            Repo.updateSettings(JsonObject(mapOf("dnsOverrides" to element)))
                .exceptionOrNull()
                ?.let { toast.error(it.message ?: T("保存失败")) }
        }
    }

    NbSheet(onDismiss) {
        // While editing or adding, the editor replaces the whole list view and the early return
        // skips the rest of the sheet.
        if (editorKey != -2) {
            val seed = list.getOrNull(editorKey)
            DnsOverrideEditor(
                editing = seed,
                onDismiss = { editorKey = -2 },
                onSave = { value ->
                    val next = if (editorKey < 0) {
                        list + value
                    } else {
                        list.mapIndexed { i, o -> if (i == editorKey) value else o }
                    }
                    save(next)
                    editorKey = -2
                },
            )
            return@NbSheet
        }
        SheetHead(
            T("DNS 复写"),
            T("优先于远程 / 直连 DNS。机场提供的解锁 DNS 一般需要「经代理查询」。"),
        )
        // Selection uses list indices, so this is the full set for select-all. For example, three
        // entries give [0, 1, 2].
        val all = list.indices.toList()
        AnimatedVisibility(selection.active) {
            // The selected indices are read once here. The three actions below use the indices
            // that were selected when the bar was drawn.
            val picked = selection.picked ?: emptySet()
            SelectionBar(
                selection.count,
                selection.all(all),
                { selection.toggleAll(all) },
                { selection.stop() },
                Modifier.padding(bottom = 8.dp),
            ) {
                NbTextButton(T("启用"), {
                    // Enable and disable only flip the disabled flag on the selected entries and
                    // save the whole list. The selection stays active.
                    save(list.mapIndexed { i, o -> if (i in picked) o.copy(disabled = false) else o })
                })
                NbTextButton(T("停用"), {
                    save(list.mapIndexed { i, o -> if (i in picked) o.copy(disabled = true) else o })
                })
                // Delete asks for confirmation first, and does nothing when no entry is selected.
                BarIcon(NbIcons.trash, T("删除"), { if (picked.isNotEmpty()) deleteMark = true }, colors.bad)
            }
        }
        if (list.isEmpty()) {
            Text(
                T("还没有 DNS 复写"),
                modifier = Modifier.padding(vertical = 16.dp),
                color = colors.muted,
                style = NbType.body,
            )
        }
        // Each row is keyed by its position. Deleting an entry shifts the indices of every entry
        // after it.
        list.forEachIndexed { index, item ->
            if (index > 0) HorizontalDivider(thickness = 0.5.dp, color = colors.line)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (selection.has(index)) colors.accentSoft else Color.Transparent)
                    .combinedClickable(
                        // 长按进入多选(至少两条时)
                        onLongClick = {
                            if (!selection.active && list.size > 1) selection.start(index)
                        },
                        onClick = {
                            if (selection.active) {
                                selection.toggle(index)
                            } else {
                                editorKey = index
                            }
                        },
                    )
                    .padding(start = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SelectTick(selection.active, selection.has(index))
                Column(Modifier.weight(1f)) {
                    Text(
                        item.domains.joinToString(", "),
                        color = if (item.disabled) colors.muted else colors.text,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = NbType.bodyBold,
                    )
                    // An entry with any IPs is shown as fixed-IP; otherwise as a DNS server, with
                    // a marker when it is queried through the proxy.
                    val target = if (item.ips.isNotEmpty()) {
                        "IP · " + item.ips.joinToString(", ")
                    } else {
                        "DNS · ${item.server}" + if (item.viaProxy) T(" · 经代理") else ""
                    }
                    Text(
                        target + if (item.disabled) T(" · 已停用") else "",
                        color = colors.muted,
                        fontFamily = FontFamily.Monospace,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = NbType.small,
                    )
                    val count = hits.getOrNull(index)?.count ?: 0
                    // The node count is hidden for disabled entries and when there is no result
                    // for this index yet.
                    if (count > 0 && !item.disabled) {
                        Text(
                            T("含 %d 个节点", count),
                            color = colors.good,
                            style = NbType.small,
                        )
                    }
                }
                // The per-row delete removes the entry at once with no confirmation. It is hidden
                // during multi-select, where deletion goes through the dialog.
                if (!selection.active) {
                    IconButton(onClick = { save(list.filterIndexed { i, _ -> i != index }) }) {
                        Icon(NbIcons.trash, T("删除"), Modifier.size(18.dp), tint = colors.muted)
                    }
                }
            }
        }
        SheetButtons(cancel = T("添加"), onCancel = { editorKey = -1 }, saveLabel = T("完成"), onSave = onDismiss)
    }
    if (deleteMark) {
        val picked = selection.picked ?: emptySet()
        NbAlertDialog(
            { deleteMark = false },
            {
                NbButton(T("删除"), {
                    deleteMark = false
                    // Removes every index that was selected when the dialog was built. The save
                    // writes the shorter list.
                    save(list.filterIndexed { i, _ -> i !in picked })
                    selection.start()
                }, Modifier, BtnKind.Danger)
            },
            { NbButton(T("取消"), { deleteMark = false }, Modifier, BtnKind.Secondary) },
            { Text(T("永久删除所选条目？")) },
            { Text(T("确定删除选中的 %d 条 DNS 复写吗？", picked.size)) },
        )
    }
}

@Composable
private fun SheetButtons(cancel: String, onCancel: () -> Unit, saveLabel: String, onSave: () -> Unit) {
    // Both buttons get equal weight and split the row evenly. The first uses the secondary style.
    // The list sheet reuses the first slot for its add button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        NbButton(cancel, onCancel, Modifier.weight(1f), BtnKind.Secondary)
        NbButton(saveLabel, onSave, Modifier.weight(1f))
    }
}

@Composable
private fun SheetHead(title: String, sub: String) {
    // Title and subtitle block shared by the override list and both subscription views.
    val colors = Nb.c
    Text(title, color = colors.text, style = NbType.big)
    Text(
        sub,
        modifier = Modifier.padding(top = 4.dp, bottom = 12.dp),
        color = colors.muted,
        style = NbType.small,
    )
}

// MARK: 订阅专属 DNS

/// 单个订阅的专属 DNS 编辑页:远程 DNS 与节点域名解析 DNS。
@Composable
private fun SubscriptionDnsEditor(
    group: Group,
    onDismiss: () -> Unit,
    onSave: (String, String) -> Unit,
) {
    // Seeded from the group's own DNS settings, or empty when the group has none.
    var remote by remember { mutableStateOf(group.dns?.remote ?: "") }
    var resolver by remember { mutableStateOf(group.dns?.resolver ?: "") }
    SheetHead(
        T("订阅专属 DNS：%s", group.displayName),
        T("只用于这个订阅的节点：连接它的节点时代替远程 DNS，并用来解析它的节点地址。手动设置后，更新订阅不会再覆盖。"),
    )
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        NbLabeledField(
            label = T("专属远程 DNS"),
            value = remote,
            onChange = { remote = it },
            placeholder = "https://1.1.1.1/dns-query",
            footer = T("留空用全局的远程 DNS"),
            mono = true,
        )
        NbLabeledField(
            label = T("节点域名解析 DNS"),
            value = resolver,
            onChange = { resolver = it },
            placeholder = "https://223.5.5.5/dns-query",
            footer = T("留空用直连 DNS"),
            mono = true,
        )
    }
    // Both values are trimmed before saving. An empty value is passed as an empty string, which
    // the field footers describe as falling back to the global DNS.
    SheetButtons(cancel = T("取消"), onCancel = onDismiss, saveLabel = T("保存"), onSave = { onSave(remote.trim(), resolver.trim()) })
}

/// 外观页「订阅专属 DNS」一行,摘要 =「未使用」/「N 个在用」。
@Composable
fun SubscriptionDnsRow(groups: List<Group>) {
    var open by remember { mutableStateOf(false) }
    // Only subscription groups are counted and passed to the sheet.
    val subs = groups.filter { it.isSubscription }
    // A subscription counts as in use when its own DNS is set or it has a non-empty autoResolver.
    // This is the same test the sheet uses for hasRules.
    val using = subs.count { it.dns?.isSet == true || it.autoResolver.isNotEmpty() }
    NavRow(
        title = T("订阅专属 DNS"),
        sub = T("按订阅里的配置，只用于它的节点"),
        meta = if (using > 0) T("%d 个在用", using) else T("未使用"),
        onClick = { open = true },
    )
    if (open) SubscriptionDnsSheet(groups = subs, onDismiss = { open = false })
}

/// 订阅列表弹层:展示每个订阅的 DNS 状态与地址,编辑子页原位切换。
@Composable
private fun SubscriptionDnsSheet(groups: List<Group>, onDismiss: () -> Unit) {
    val colors = Nb.c
    val scope = rememberCoroutineScope()
    val toast = LocalToast.current
    // When null the sheet shows the list; otherwise it shows the editor for that group.
    var editing by remember { mutableStateOf<Group?>(null) }

    // 远程 / 节点域名解析两行地址,空值不显示
    fun addrs(dns: GroupDns): List<String> {
        // An empty address is dropped, so a DNS with only a resolver gives one line, and one with
        // neither gives none.
        val remote = dns.remote.takeIf { it.isNotEmpty() }
        val resolver = dns.resolver.takeIf { it.isNotEmpty() }
        return listOfNotNull(remote?.let { T("远程 %s", it) }, resolver?.let { T("节点域名 %s", it) })
    }

    NbSheet(onDismiss) {
        // Read into a local so the editor below gets a non-null value.
        val target = editing
        if (target == null) {
            SheetHead(T("订阅专属 DNS"), T("添加或更新订阅时会自动识别。只用于这个订阅的节点，不影响其他订阅。"))
            if (groups.isEmpty()) {
                Text(
                    T("还没有添加订阅"),
                    modifier = Modifier.padding(vertical = 12.dp),
                    color = colors.muted,
                    style = NbType.body,
                )
            }
            groups.forEachIndexed { index, g ->
                if (index > 0) HorizontalDivider(thickness = 0.5.dp, color = colors.line)
                val autoResolver = g.autoResolver
                val hasRules = g.dns?.isSet == true || autoResolver.isNotEmpty()
                val suggested = g.suggestedDns?.isSet == true
                // The branches are checked in order. A non-empty autoResolver wins even when the
                // group also has its own DNS. Only then are manual or subscription-supplied
                // settings shown, then an unused suggestion, then the global fallback.
                val (status, lines) = when {
                    autoResolver.isNotEmpty() ->
                        T("自动使用订阅自带的 DNS 解析节点") to listOf(T("节点域名 %s", autoResolver))
                    hasRules -> {
                        val source = if (g.clash?.subDns == true || g.clash?.subRemote == true) {
                            "使用订阅自带的 DNS"
                        } else {
                            "手动设置"
                        }
                        // Safe to assert here: autoResolver is empty in this branch, so hasRules
                        // can only be true because dns is set.
                        val dns = g.dns!!
                        // 订阅给了远程 DNS、当前却没填远程时,提示它未被使用
                        val unused = g.suggestedDns?.remote
                            ?.takeIf { it.isNotEmpty() && g.dns!!.remote.isEmpty() }
                            ?.let { T("订阅提供的远程 %s 未使用", it) }
                        // For example, own DNS with only a resolver, plus a suggested remote,
                        // gives the resolver line followed by the note that the suggested remote
                        // is unused.
                        T(source) to addrs(dns) + listOfNotNull(unused)
                    }
                    suggested -> T("订阅提供了 DNS，未使用") to addrs(g.suggestedDns!!)
                    else -> T("订阅没有提供，使用全局 DNS") to emptyList<String>()
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 60.dp)
                        .padding(start = 4.dp, top = 6.dp, bottom = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            g.displayName,
                            color = colors.text,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = NbType.bodyBold,
                        )
                        Text(
                            status,
                            color = if (hasRules) colors.accentInk else colors.muted,
                            style = NbType.small,
                        )
                        lines.forEach { line ->
                            Text(
                                line,
                                color = colors.muted,
                                fontFamily = FontFamily.Monospace,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = NbType.small,
                            )
                        }
                    }
                    NbTextButton(T("编辑"), { editing = g })
                    // The switch appears only when there is something to turn on or off. It shows
                    // hasRules, so a group with a non-empty autoResolver also shows as on.
                    if (hasRules || suggested) {
                        NbSwitch(hasRules, { on ->
                            // 打开但订阅没有提供 DNS 时,进编辑页手动填写
                            if (on && !suggested) {
                                editing = g
                            } else {
                                // Turning the switch off always goes to the repository. Turning it
                                // on does so only when the subscription offered DNS. The sheet
                                // does not change its own state here; the new status comes from
                                // the groups the caller passes in.
                                scope.launch { setSubscriptionDnsUse(g, on, toast) }
                            }
                        })
                    }
                }
            }
            NbButton(
                T("完成"),
                onDismiss,
                Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
            )
            return@NbSheet
        }
        // Any group can be edited, whatever its status.
        SubscriptionDnsEditor(group = target, onDismiss = { editing = null }) { remote, resolver ->
            editing = null
            // Closes the editor before the save finishes. A failure appears only as a toast, and
            // the typed values are not kept.
            scope.launch { saveGroupDns(target, remote, resolver, toast) }
        }
    }
}

/*
 * Saves a group's remote DNS and resolver through Repo, keyed by the group's id.
 */

/** 保存分组的 DNS 设置，失败时提示。 */
internal suspend fun saveGroupDns(g: Group, remote: String, resolver: String, toast: Toaster) {
    // A failure without a message falls back to T of fixed text.
    Repo.setGroupDns(g.id, remote, resolver).onFailure { toast.error(it.message ?: T("保存失败")) }
}

/*
 * Turns subscription DNS on or off for one group through Repo, keyed by id.
 */

/** 切换分组是否使用订阅 DNS，失败时提示。 */
internal suspend fun setSubscriptionDnsUse(g: Group, on: Boolean, toast: Toaster) {
    // Only a failure produces a toast, and success is silent.
    Repo.useSubscriptionDns(g.id, on).onFailure { toast.error(it.message ?: T("保存失败")) }
}
