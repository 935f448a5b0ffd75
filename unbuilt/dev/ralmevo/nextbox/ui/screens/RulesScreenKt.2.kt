package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Rule
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.LocalToaster
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.theme.LocalNbColors
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.launch

/** Bottom sheet for editing or deleting the rule at [index]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RuleEditSheet(index: Int, onDismiss: () -> Unit) {
    val state by Repo.state.collectAsState()
    val policies by Repo.policies.collectAsState()
    val rule = state.settings.rules.getOrNull(index) ?: return
    var name by remember { mutableStateOf(rule.name) }
    var valueText by remember { mutableStateOf(rule.values.joinToString(", ")) }
    var target by remember { mutableStateOf(rule.target) }
    var regions by remember { mutableStateOf(rule.values.toSet()) }
    var packages by remember { mutableStateOf(rule.values.toSet()) }
    var pickingApps by remember { mutableStateOf(false) }
    var enabled by remember { mutableStateOf(!rule.disabled) }
    val apps by Repo.apps.collectAsState()
    val colors = LocalNbColors.current
    val scope = rememberCoroutineScope()
    val toast = LocalToaster.current

    fun values(): List<String> = when (rule.kind) {
        "package" -> packages.toList()
        "" -> regions.toList()
        "regex" -> valueText.split(*charArrayOf()).map { it.trim() }.filter { it.isNotEmpty() }
        else -> valueText.split(*charArrayOf()).map { it.trim() }.filter { it.isNotEmpty() }
    }

    fun save(next: List<Rule>, msg: String) {
        onDismiss()
        scope.launch {
            Repo.saveRules(next)
                .onSuccess { toast.ok(msg) }
                .onFailure { e -> toast.error(e.message ?: T("")) }
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Text(T(""), color = colors.text, style = NbType.big)
        Text(Route.kindLabel(rule.kind), Modifier.padding(top = 2.dp, bottom = 12.dp), color = colors.muted, style = NbType.small)
        if (rule.kind != "process") {
            EnabledCard(T("启用这条规则"), enabled, onChange = { value -> enabled = value })
            Spacer(Modifier.height(12.dp))
        }
        NbField(name, { value -> name = value }, Modifier.fillMaxWidth(), label = { Text(T("")) }, placeholder = { Text(T("")) }, singleLine = true)
        Spacer(Modifier.height(8.dp))
        when (rule.kind) {
            "" -> RegionField(regions, { value -> regions = value })
            "process" -> Text(T("电脑程序，只在 Windows 版生效"), color = colors.muted, style = NbType.small)
            "package" -> AppsField(packages, apps, { pickingApps = true })
            else -> NbField(valueText, { value -> valueText = value }, Modifier.fillMaxWidth(), label = { Text(T("")) }, maxLines = 8, minLines = 3)
        }
        Spacer(Modifier.height(14.dp))
        Text(T(""), color = colors.text, style = NbType.bodyBold.copy(fontSize = 14.sp))
        Spacer(Modifier.height(8.dp))
        TargetChips(target, policies, onChange = { value -> target = value })
        Spacer(Modifier.height(18.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            NbButton(T(""), onClick = {
                val rules = state.settings.rules
                val newRules = rules.filterIndexed { idx, _ -> idx != index }
                save(newRules, T(""))
            }, modifier = Modifier.weight(1f).height(48.dp), kind = BtnKind.Danger)
            NbButton(T(""), onClick = {
                val values = values()
                    .map { RuleUi.normalize(rule.kind, it) }
                    .filter { it.isNotEmpty() }
                    .distinct()
                if (values.isEmpty() && rule.kind != "process") {
                    toast.error(T(""))
                    return@NbButton
                }
                val rules = state.settings.rules.toMutableList()
                if (index < rules.size) {
                    // Process rules keep their stored values; the sheet does not edit them.
                    rules[index] = rule.copy(
                        values = if (rule.kind == "process") rule.values else values,
                        target = target,
                        disabled = !enabled,
                        name = name.trim()
                    )
                }
                save(rules, T(""))
            }, modifier = Modifier.weight(2f).height(48.dp))
        }
    }
    if (pickingApps) {
        AppsPicker(
            apps,
            packages,
            onPick = { value ->
                packages = value
                pickingApps = false
            },
            onClose = { pickingApps = false }
        )
    }
}
