/*
 * Lists the installed apps, leaving out this app itself, so the user can tick which packages go
 * into the per-app set stored in Prefs. The list is loaded once off the main thread into
 * remembered state that starts as null, and a spinner shows until it is filled. The search text
 * and the system-app toggle are local remembered state. Each recomposition filters and orders the
 * loaded list against them and the selected set from Prefs. Every tick writes a whole new set
 * through Prefs.setPerAppList, and leaving the screen asks a running Box to reload.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.pm.ApplicationInfo
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.LocalBottomInset
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.h1

@Composable
fun PerAppScreen(onBack: () -> Unit) {
    val c = Nb.c
    val context = LocalContext.current
    val scope by Prefs.routeScope.collectAsState()
    val selected by Prefs.perAppList.collectAsState()
    // Null means the list is not loaded yet. An empty list counts as loaded, so it renders an
    // empty list rather than the spinner.
    val apps = remember { mutableStateOf<List<AppItem>?>(null) }
    val search = remember { mutableStateOf("") }
    val showSystem = remember { mutableStateOf(false) }

    // Keyed on context, so the load runs when the screen enters and again only if the context
    // changes. The package query and the label and icon work run on the IO dispatcher, and only
    // the finished list is assigned back.
    LaunchedEffect(context) {
        apps.value = withContext(Dispatchers.IO) {
            val pm = context.packageManager
            // This app's own package is filtered out, so it can never appear in or be added to the
            // selection from here.
            pm.getInstalledApplications(h1.c())
                .filter { it.packageName != context.packageName }
                .map {
                    // A failed icon load becomes null through runCatching, and the row then draws
                    // a blank 36 dp spacer in its place. Sorting by the lowercased label makes the
                    // order ignore case.
                    AppItem(
                        pkg = it.packageName,
                        label = pm.getApplicationLabel(it).toString(),
                        system = (it.flags and ApplicationInfo.FLAG_SYSTEM) != 0,
                        icon = runCatching { pm.getApplicationIcon(it).toBitmap(72, 72) }.getOrNull()
                    )
                }
                .sortedBy { it.label.lowercase() }
        }
    }

    // Reload the running service when the screen is left so the selection is applied
    DisposableEffect(Unit) {
        onDispose { dev.ralmevo.nextbox.bg.Box.reloadIfRunning() }
    }

    Column(Modifier.fillMaxSize()) {
        // The title carries the size of the selected set; for example, 3 selected packages format
        // the count as 3.
        TopBar(title = T("指定应用 · 已选 %d", selected.size), back = {
            BarIcon(NbIcons.back, T("返回"), onBack)
        }, actions = {
            TextButton(onClick = { showSystem.value = !showSystem.value }) {
                Text(T(if (showSystem.value) "隐藏系统应用" else "显示系统应用"))
            }
        })

        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = if (scope == "apps") {
                    T("只有勾选的应用经过 VPN，其他应用直接联网。开启「绕过中国大陆」时，这些应用访问国内网站也直连。")
                } else {
                    T("在首页把路由模式切到「指定应用」后，这里勾选的应用才会单独走 VPN。")
                },
                modifier = Modifier.padding(start = 4.dp),
                color = c.muted,
                style = NbType.small
            )

            OutlinedTextField(
                value = search.value,
                onValueChange = { search.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = {
                    Text(T("搜索应用"))
                },
                singleLine = true
            )
        }

        val list = apps.value
        if (list == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = c.accent)
            }
            // Column is inline, so this return leaves PerAppScreen itself, and nothing below
            // renders while loading.
            return
        }

        val q = search.value.trim().lowercase()
        // A system app stays visible when the toggle is on or when it is already selected, so
        // hiding system apps never hides a ticked one. The query is lowercased and matched against
        // the lowercased label but against the package name as is; for example, "Mail" becomes
        // "mail" and matches the label "Gmail". Sorting descending on the boolean puts selected
        // apps first, and because the sort is stable, label order holds within each group.
        val filtered = list.filter { app ->
            (showSystem.value || !app.system || app.pkg in selected) &&
            (q.isEmpty() || app.label.lowercase().contains(q) || app.pkg.contains(q))
        }.sortedByDescending { it.pkg in selected }

        LazyColumn(
            contentPadding = PaddingValues(8.dp, 8.dp, 8.dp, LocalBottomInset.current + 24.dp)
        ) {
            // Keying by package name keeps each row's identity when a tick moves the app to the
            // top of the list.
            items(filtered, key = { it.pkg }) { app ->
                val checked = app.pkg in selected
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 60.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .clickable {
                            // The click builds a new set rather than mutating one: minus removes
                            // the package and plus adds it, based on the checked value captured in
                            // this composition.
                            Prefs.setPerAppList(if (checked) selected - app.pkg else selected + app.pkg)
                        }
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (app.icon != null) {
                        Image(app.icon.asImageBitmap(), null, Modifier.size(36.dp))
                    } else {
                        Spacer(Modifier.size(36.dp))
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(
                        modifier = Modifier
                            .weight(1f)
                    ) {
                        Text(
                            text = app.label,
                            color = c.text,
                            style = NbType.body,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            text = app.pkg,
                            color = c.muted,
                            style = NbType.small,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // The value passed to onCheckedChange is ignored; the handler flips using the
                    // captured checked value, so the checkbox and the row click always produce the
                    // same set.
                    Checkbox(
                        checked = checked,
                        onCheckedChange = {
                            Prefs.setPerAppList(if (checked) selected - app.pkg else selected + app.pkg)
                        },
                        colors = CheckboxDefaults.colors(checkedColor = c.accentStrong)
                    )
                }
            }
        }
    }
}
