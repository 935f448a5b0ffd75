/*
 * Edits one node: its name and its sing-box outbound as JSON. The node is loaded from Repo by id;
 * saving parses the JSON, keeps the node's type in step with the outbound's "type" field and goes
 * back through Repo.saveProfile, and onClose runs only after a success. JSON that does not parse
 * is shown under its field and nothing is saved.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.GlassScreen
import dev.ralmevo.nextbox.ui.LocalBottomInset
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// The outbound is shown indented, one field a line.
private val prettyJson = Json { prettyPrint = true }

/** The node editor for node [id]; [onClose] goes back. */
@Composable
fun NodeEditorScreen(id: Long, onClose: () -> Unit) {
    val c = Nb.c
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    var original by remember { mutableStateOf<Profile?>(null) }
    var name by remember { mutableStateOf("") }
    var json by remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(id) {
        Repo.profile(id)?.let { p ->
            original = p
            name = p.name
            json = prettyJson.encodeToString(JsonObject.serializer(), p.outbound)
        }
    }
    GlassScreen(topBar = { TopBar(T("编辑节点"), leading = { BarIcon(NbIcons.back, T("返回"), onClose) }) }) { pad ->
        // Nothing is drawn until the node is loaded.
        val p = original ?: return@GlassScreen
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(
                start = 16.dp, top = pad.calculateTopPadding() + 4.dp, end = 16.dp, bottom = LocalBottomInset.current + 24.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            NbField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(T("名称")) }, singleLine = true)
            NbField(
                json, { json = it; error.value = null }, Modifier.fillMaxWidth(),
                label = { Text(T("sing-box 出站配置（JSON）")) },
                style = NbType.small.copy(fontFamily = FontFamily.Monospace),
            )
            error.value?.let { Text(it, color = c.bad, style = NbType.small) }
            NbButton(T("保存"), { nodeEditorSave(scope, p, name, json, error, toast, onClose) }, Modifier.fillMaxWidth().height(50.dp))
        }
    }
}

/**
 * Saves [p] with the edited [name] and outbound [json]; a JSON that is no object goes to [error]
 * instead. The node's type follows the outbound's "type" field when it has one.
 */
private fun nodeEditorSave(
    scope: CoroutineScope, p: Profile, name: String, json: String, error: MutableState<String?>,
    toast: Toaster, onClose: () -> Unit,
) {
    val ob = runCatching { prettyJson.parseToJsonElement(json).jsonObject.also { it["type"]?.jsonPrimitive } }.getOrElse {
        error.value = T("JSON 格式不对：%s", it.message ?: "")
        return
    }
    scope.launch {
        Repo.saveProfile(p.copy(name = name.trim(), type = ob["type"]?.jsonPrimitive?.contentOrNull ?: p.type, outbound = ob))
            .onSuccess { toast.ok(T("已保存")); onClose() }
            .onFailure { toast.error(it.message ?: T("保存失败")) }
    }
}
