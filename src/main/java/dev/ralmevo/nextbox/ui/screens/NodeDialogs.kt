/*
 * Builds two dialogs for node lists: one asks how nodes should be ordered after a latency test and
 * saves that choice, and the other picks which parts of a Clash subscription to import. Each
 * dialog keeps its selections in remembered Compose state and acts only when a button is pressed.
 * That work is launched on a coroutine scope from rememberCoroutineScope, or for the import, which
 * toasts after the dialog has closed, on Repo's scope. CheckRow is the shared
 * checkbox row used by the import dialog, whose boxes are prefilled from earlier import options
 * when present and otherwise from what the preview contains.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.ClashImport
import dev.ralmevo.nextbox.data.ClashInfo
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.ChoiceCard
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// 测完之后的排序选项：(值, 标题, 说明)
@Composable
fun sortChoices(): List<Triple<String, String, String>> = listOf(
    Triple("default", T("默认顺序"), T("恢复成订阅里的顺序")),
    Triple("latency", T("按延迟"), T("最快的在最上面，超时的排到最后")),
    Triple("none", T("当前顺序"), T("只显示延迟，不动位置")),
)

/**
 * Asks before a latency test of count nodes. The chosen value is saved, and "none" is passed to
 * onSelected as null so the caller can tell "keep positions" apart from a real sort order.
 */
@Composable
fun SortAfterTestDialog(
    count: Int,
    onDismiss: () -> Unit,
    onSelected: (String?) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Starts on "default" each time the dialog enters composition and is not read from the current
    // settings.
    var choice by remember { mutableStateOf("default") }
    // Confirm launches the settings write and calls onSelected at once, without waiting for the
    // write. For example, "latency" saves sortAfterTest="latency" and calls onSelected("latency"),
    // while "none" saves "none" but calls onSelected(null). Cancel only calls onDismiss, so
    // nothing is saved.
    NbAlertDialog(
        onDismiss = onDismiss,
        title = { Text(T("测速 %d 个节点", count)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(T("测完以后节点怎么排？"), color = Nb.c.muted, style = NbType.small)
                // Each triple gives the value compared with choice, a title and a subtitle.
                // Tapping a card replaces choice, so exactly one card shows as selected.
                sortChoices().forEach { (id, title, subtitle) ->
                    ChoiceCard(
                        choice == id,
                        title,
                        subtitle,
                        { choice = id },
                    )
                }
                Text(
                    T("只问这一次。以后要改，前往「设置 → 测速 → 测延迟后的排序」。"),
                    Modifier.padding(top = 4.dp),
                    color = Nb.c.muted,
                    style = NbType.small,
                )
            }
        },
        confirm = {
            NbButton(T("开始测速"), onClick = {
                // 把这次的选择写进设置 sortAfterTest
                scope.launch { Repo.updateSettings(buildJsonObject { put("sortAfterTest", choice) }, false) }
                val picked = choice
                onSelected(if (picked != "none") picked else null)
            })
        },
        dismiss = { NbButton(T("取消"), onClick = onDismiss, kind = BtnKind.Secondary) },
    )
}

// 可勾选的一行：标题加可选的小字说明，整行都能点。
@Composable
fun CheckRow(
    checked: Boolean,
    title: String,
    subtitle: String,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit,
) {
    val c = Nb.c
    // The whole row toggles by passing !checked, so tapping the text or the box reaches the same
    // callback. With enabled false, neither the row nor the checkbox reacts.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth()
            .heightIn(min = 52.dp)
            .clip(RoundedCornerShape(10.dp))
            .clickable(enabled = enabled) { onCheckedChange(!checked) }
            .padding(end = 4.dp),
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            colors = CheckboxDefaults.colors(checkedColor = c.accentStrong),
        )
        // weight(1f) gives the text column the space left beside the checkbox, so long titles wrap
        // instead of widening the row.
        Column(Modifier.weight(1f)) {
            Text(title, color = if (enabled) c.text else c.muted, style = NbType.body)
            // An empty subtitle drops the second line entirely rather than leaving a blank gap.
            if (subtitle.isNotEmpty()) {
                Text(subtitle, color = c.muted, style = NbType.small.copy(fontSize = 12.5.sp))
            }
        }
    }
}

/**
 * 导入 Clash 订阅时的选择器：节点总是导入，分组、规则、DNS 以及订阅自带的 DNS 可以勾选。
 * 已有导入设置时按它预填，否则按订阅内容给出默认勾选。
 */
@Composable
fun ClashImportDialog(
    groupId: Long,
    info: ClashInfo,
    onDismiss: () -> Unit,
) {
    val c = Nb.c
    val toast = LocalToast.current
    // A null group list is treated as empty so every later check can rely on isNotEmpty.
    val groups = info.preview.groups ?: emptyList()
    val memory = info.current
    // Each flag takes the remembered option when info.current is non-null, and otherwise a default
    // from the preview. Groups default on when any exist, rules always default off, and DNS
    // defaults on when the preview has at least one DNS entry.
    var fetchGroups by remember {
        mutableStateOf(memory?.groups ?: groups.isNotEmpty())
    }
    var fetchRules by remember {
        mutableStateOf(memory?.rules ?: false)
    }
    var fetchDns by remember {
        mutableStateOf(memory?.dns ?: (info.preview.dns > 0))
    }
    // Missing subscription DNS values become empty strings. An empty resolver or remote hides its
    // row and forces that option to false on import.
    val resolver = info.preview.subDns?.resolver.orEmpty()
    val remote = info.preview.subDns?.remote.orEmpty()
    // The subscription resolver defaults on whenever one is present, while the remote option below
    // defaults off.
    var fetchSubDns by remember {
        mutableStateOf(memory?.subDns ?: resolver.isNotEmpty())
    }
    var fetchSubRemote by remember {
        mutableStateOf(memory?.subRemote ?: false)
    }
    // Decides both the title and whether the group, rule and DNS rows appear. Without any of them,
    // only nodes and the subscription's own DNS are offered.
    val hasExtra = groups.isNotEmpty() || info.preview.ruleTotal > 0 || info.preview.dns > 0

    // 先关掉对话框，再在后台导入并提示结果
    fun apply(opt: ClashImport) {
        // The dialog closes before the import runs, so the result arrives as a toast, from Repo's
        // scope, which outlives the dialog. A non-empty success text is shown as is, an empty one
        // is replaced with the nodes-only text, and a failure without a message gets a generic error.
        onDismiss()
        Repo.scope.launch {
            Repo.applyClash(groupId, opt)
                .onSuccess { toast.ok(it.ifEmpty { T("只导入节点") }) }
                .onFailure { toast.error(it.message ?: T("导入失败")) }
        }
    }

    // Import repeats the same availability checks as the rows, so an option shown as unchecked or
    // disabled is never sent as true. The secondary button does not just close: it imports with a
    // bare ClashImport().
    NbAlertDialog(
        onDismiss = onDismiss,
        title = { Text(T(if (hasExtra) "订阅附带的分组和规则" else "这个订阅带有专属 DNS 服务器")) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(
                    T("节点总以订阅为准。勾选的部分转换成 NextBox 自己的设置，以后随订阅更新；之后可以在分组菜单里重新选择。"),
                    Modifier.padding(bottom = 8.dp),
                    color = c.muted,
                    style = NbType.small,
                )
                // The nodes row is always checked and disabled with an empty callback, since nodes
                // are imported regardless.
                CheckRow(true, T("节点"), T("%d 个", info.nodes), false) {}
                if (hasExtra) {
                    // Lists at most the first three group names. For example, five groups A to E
                    // give "A、B、C" plus a trailing suffix marking that there are more.
                    val names = groups.take(3).joinToString("、") + (if (groups.size > 3) T(" 等") else "")
                    // Shown checked only when fetchGroups is set and groups exist, so a remembered
                    // true appears unchecked once the subscription has no groups. The rule and DNS
                    // rows follow the same pattern.
                    CheckRow(
                        fetchGroups && groups.isNotEmpty(),
                        T("分组 → 分组代理"),
                        if (groups.isEmpty()) T("没有含本订阅节点的分组") else T("%d 个：%s", groups.size, names),
                        groups.isNotEmpty(),
                    ) { fetchGroups = it }
                    // preview.rules counts the convertible rules out of ruleTotal, and the row is
                    // disabled when none convert.
                    CheckRow(
                        fetchRules && info.preview.rules > 0,
                        T("规则 → 规则集"),
                        T("能转换 %d / %d 条，分成 %d 个规则集", info.preview.rules, info.preview.ruleTotal, info.preview.sets),
                        info.preview.rules > 0,
                    ) { fetchRules = it }
                    CheckRow(
                        fetchDns && info.preview.dns > 0,
                        T("DNS 设置 → DNS 复写"),
                        if (info.preview.dns > 0) T("%d 条", info.preview.dns) else T("订阅里没有可用的 DNS 设置"),
                        info.preview.dns > 0,
                    ) { fetchDns = it }
                }
                if (resolver.isNotEmpty()) {
                    CheckRow(
                        fetchSubDns,
                        T("订阅自带的 DNS → 解析这个订阅的节点地址"),
                        resolver,
                    ) { fetchSubDns = it }
                }
                if (remote.isNotEmpty()) {
                    CheckRow(
                        fetchSubRemote,
                        T("订阅自带的远程 DNS → 连接它的节点时代替远程 DNS"),
                        remote + "\n" + T("机场的 DNS 可能不回答部分网站，一般不用打开"),
                    ) { fetchSubRemote = it }
                }
                // Reports rules that will be skipped. For example, ruleTotal 120 with rules 100
                // shows 20.
                if (info.preview.ruleTotal > info.preview.rules) {
                    Text(
                        T("%d 条规则无法转换，导入时会跳过", info.preview.ruleTotal - info.preview.rules),
                        Modifier.padding(start = 4.dp, top = 6.dp),
                        color = c.muted,
                        style = NbType.small,
                    )
                }
            }
        },
        confirm = {
            NbButton(
                T("导入"),
                onClick = {
                    apply(
                        ClashImport(
                            fetchGroups && groups.isNotEmpty(),
                            fetchRules && info.preview.rules > 0,
                            fetchDns && info.preview.dns > 0,
                            fetchSubDns && resolver.isNotEmpty(),
                            fetchSubRemote && remote.isNotEmpty(),
                        ),
                    )
                },
            )
        },
        dismiss = {
            NbButton(
                T("只导入节点"),
                kind = BtnKind.Secondary,
                onClick = { apply(ClashImport()) },
            )
        },
    )
}
