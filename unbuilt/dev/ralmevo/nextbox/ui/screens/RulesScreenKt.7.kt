/*
 * Builds pieces of a rules screen in Compose: a toggle section for one scene, an ad-blocking
 * section with a choice of rule source, a free-text rule editor that saves itself, and the reset
 * and cancel buttons of a confirmation. Each UI callback launches a coroutine on a caller-supplied
 * scope and calls a Repo function there. Failures reach the user through the Toaster as error
 * toasts. The reset and cancel buttons share one MutableState flag that both clear, so either
 * button ends the confirmation.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Rule
import dev.ralmevo.nextbox.data.Settings
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.ChoiceCard
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbColors
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
private fun confirmDeleteGroups(set: Set<String>) {
    // T fills the %d placeholder with the size of the selected set, so an empty set still renders
    // and shows 0.
    Text(T("确定删除选中的 %d 个分组代理吗？用到它们的规则会改走当前节点。", set.size))
}

@Composable
private fun enabledSceneSection(scene: String, colors: NbColors, settings: Settings, scope: CoroutineScope) {
    val route = Route
    Text(route.sceneTitle(scene), color = colors.text, style = NbType.big)
    Text(route.sceneDesc(scene), modifier = Modifier.padding(top = 2.dp, bottom = 14.dp), color = colors.muted, style = NbType.small)
    val sceneOn = route.sceneOn(settings, scene)
    // The card shows whatever settings holds for this scene; the callback only launches
    // Repo.setSceneOn and changes no local state.
    EnabledCard(T("开启"), sceneOn, { on -> scope.launch { Repo.setSceneOn(settings, scene, on) } })
    Spacer(Modifier.height(14.dp))
    // ResolveDnsChoice receives only the current bypassResolve value.
    ResolveDnsChoice(settings.bypassResolve)
}

@Composable
private fun blockAdsSection(colors: NbColors, settings: Settings, scope: CoroutineScope, toaster: Toaster) {
    val type = NbType
    Text(T("屏蔽广告"), color = colors.text, style = type.big)
    Text(T("常见的广告和跟踪域名"), modifier = Modifier.padding(top = 2.dp, bottom = 14.dp), color = colors.muted, style = type.small)
    val blockAds = settings.blockAds
    EnabledCard(T("开启"), blockAds, { on -> scope.launch { Repo.setBlockAds(on) } })
    Text(T("规则来源"), modifier = Modifier.padding(top = 16.dp, bottom = 8.dp), color = colors.text, style = type.bodyBold.copy(fontSize = 14.sp))
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        for (source in Repo.adSources) {
            // A card is checked only when its id equals adBlockSource, so if no source matches,
            // every card is unchecked.
            val checked = settings.adBlockSource == source.id
            ChoiceCard(checked, T(source.name), T(source.note), { onAdSourceToggled(settings, source, scope, toaster) })
        }
    }
    Text(T("第三方列表连接后在后台下载，每天更新一次；下载好之前和下载失败时用内置列表。"), modifier = Modifier.padding(top = 8.dp), color = colors.muted, style = NbType.small)
}

private fun onAdSourceToggled(settings: Settings, source: Repo.AdSource, scope: CoroutineScope, toaster: Toaster): Unit {
    val checked = settings.adBlockSource == source.id
    // Selecting the already active source does nothing
    if (checked) return
    scope.launch {
        // Errors from setAdBlockSource are caught and shown as a toast; a null exception message
        // becomes an empty toast text.
        runCatching { Repo.setAdBlockSource(source.id) }.onFailure { toaster.error(it.message.orEmpty()) }
    }
}

private fun save(scope: CoroutineScope, toast: Toaster, next: List<Rule>): Job = scope.launch {
    // saveRules reports failure through its Result instead of throwing, and the generic message is
    // used when the exception has no message.
    Repo.saveRules(next).onFailure { toast.error(it.message ?: T("保存失败")) }
}

@Composable
private fun RulesText(settings: Settings, policies: List<PolicyView>) {
    val colors = Nb.c
    val scope = rememberCoroutineScope()
    // remember has no keys, so the editor text is seeded once from settings.rules and is not reset
    // by later changes to settings while it stays in composition.
    var text by remember { mutableStateOf(Route.toText(settings.rules, policies)) }
    var errors by remember { mutableStateOf(emptyList<String>()) }
    // 改完自动保存：停手 0.6 秒再解析、替换、存，省得到处摸「保存」
    LaunchedEffect(text) {
        // Each edit changes the key, which cancels the pending effect, so parsing runs only after
        // 600 ms without edits; for example, edits at 0, 300 and 500 ms lead to a single parse at
        // 1100 ms.
        delay(600)
        val result = Route.fromText(text, policies, settings.rules)
        errors = result.errors
        // A save needs zero parse errors and rules that differ from the stored ones. It runs on
        // the remembered scope, so a later edit that cancels this effect does not cancel a save
        // already started.
        if (result.errors.isEmpty() && result.rules != settings.rules) scope.launch { Repo.replaceNonset(result.rules) }
    }
    val type = NbType
    NbField(
        text,
        { text = it },
        Modifier.fillMaxWidth(),
        style = type.small.copy(fontSize = 12.5.sp, fontFamily = FontFamily.Monospace, lineHeight = 18.sp),
        minLines = 12
    )
    // At most the first five errors are listed, and the usage hint appears only when there are
    // none.
    if (errors.isNotEmpty()) for (line in errors.take(5)) Text(line, modifier = Modifier.padding(top = 4.dp), color = colors.bad, style = NbType.small)
    else {
        Text(T("修改会自动保存。类型：geosite、suffix（域名）、domain（完整域名）、keyword、regex、geoip、cidr（IP 段）、package（安卓应用）；规则集里还可以用 url（规则集网址）。"), modifier = Modifier.padding(start = 4.dp, top = 6.dp), color = colors.muted, style = type.small)
    }
}

@Composable
private fun resetDefaultsButton(scope: CoroutineScope, toaster: Toaster, confirmReset: MutableState<Boolean>) {
    NbButton(T("恢复默认"), { resetDefaults(scope, confirmReset, toaster) }, kind = BtnKind.Danger)
}

private fun resetDefaults(scope: CoroutineScope, confirmReset: MutableState<Boolean>, toaster: Toaster) {
    // The flag is cleared before the coroutine starts, so the confirmation closes even when
    // applying the preset fails.
    confirmReset.value = false
    val defaults = Route.defaults()
    scope.launch {
        // defaults is a pair, and its first and second values are passed to applyPreset in that
        // order.
        runCatching { Repo.applyPreset(defaults.first, defaults.second) }.onFailure { toaster.error(it.message.orEmpty()) }
    }
}

@Composable
private fun cancelButton(confirmReset: MutableState<Boolean>) {
    NbButton(T("取消"), { confirmReset.value = false }, kind = BtnKind.Secondary)
}
