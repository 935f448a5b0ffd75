/*
 * Compose UI for editing one stored rule. RegionField shows the chosen region codes as chips:
 * tapping a chip removes that code, and the entry chip opens RegionPicker. RuleEditSheet copies
 * the rule at index i from Repo state into local editable state once. It shows a region field or
 * an app field depending on the rule kind, plus enable and disable chips. On save it rejects a
 * duplicate name, then runs saveRuleAt in a coroutine and closes the sheet.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.Chip
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.theme.Nb
import kotlinx.coroutines.launch

/**
 * i must be a valid index into state.settings.rules, because the rule is read by index when the
 * sheet first composes.
 */
@Composable
private fun RuleEditSheet(i: Int, onDismiss: () -> Unit) {
    val c = Nb.c
    val u = LocalContext.current
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    val state by Repo.state.collectAsState()
    val policies by Repo.policies.collectAsState()
    // remember has no keys, so source is captured once. Later Repo updates do not reset the fields
    // while the sheet is open.
    val source = remember { state.settings.rules[i] }
    var name by remember { mutableStateOf(source.name) }
    // The value list is joined with newlines, so ["a", "b"] becomes "a\nb".
    var values by remember { mutableStateOf(source.values.joinToString("\n")) }
    var target by remember { mutableStateOf(source.target) }
    // Only the field matching source.kind is seeded from values. The other set stays empty.
    var regions by remember { mutableStateOf(if (source.kind == "geoip") source.values.toSet() else emptySet<String>()) }
    var pkgs by remember { mutableStateOf(if (source.kind == "package") source.values.toSet() else emptySet<String>()) }
    var pickApps by remember { mutableStateOf(false) }
    var enabled by remember { mutableStateOf(!source.disabled) }
    // 已安装应用列表，异步加载
    val installed by produceState<List<AppItem>>(emptyList()) { value = InstalledApps.load(u) }
    NbSheet(onDismiss = onDismiss) {
        Text("编辑规则", fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, color = c.text3, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
        Spacer(Modifier.height(14.dp))
        // Kinds other than geoip and package show no value field here.
        when (source.kind) {
            "geoip" -> RegionField(regions, { regions = it })
            "package" -> AppsField(pkgs, installed, { pickApps = true })
        }
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Chip(T("启用"), enabled, { enabled = true })
            Chip(T("禁用"), !enabled, { enabled = false })
        }
        Spacer(Modifier.height(14.dp))
        Button(
            onClick = {
                // 重复名校验（排除自身）
                if (duplicateAlertName(state.settings.rules, name, i).isNotEmpty()) {
                    toast.s("已存在同名的规则", false)
                    return@Button
                }
                scope.launch {
                    saveRuleAt(u, i, source.kind, name, values, target, regions, pkgs, enabled)
                    onDismiss()
                }
            },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            colors = ButtonDefaults.buttonColors(containerColor = c.brand, contentColor = c.textInv),
        ) { Text(if (source.kind == "espial_hosts") "保存" else (if (source.kind == "alert") "保存" else "应用并重启代理"), fontSize = 14.sp, fontWeight = FontWeight.ExtraBold) }
    }
    // 包名从已安装应用中选择
    if (pickApps) {
        // A confirmed pick replaces pkgs entirely and closes the picker.
        AppPicker(
            selected = pkgs,
            onChange = {
                pkgs = it
                pickApps = false
            },
            onDismiss = { pickApps = false },
        )
    }
}
