/*
 * Shows at most one dialog of the app-update flow, picked in a fixed priority order from Updater's
 * download state, its pending release prompt and a post-update notice. Download state always wins
 * over the prompt: a finished file asks to install, an error offers a retry, and anything else
 * shows progress. With no download running, a pending release offers a download or its web page.
 * With neither, the notice from Updater.takeUpdated is shown until confirmed. Buttons call back
 * into Updater, whose flows then recompose this into the next dialog.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.Status
import dev.ralmevo.nextbox.data.Updater
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.fmtBytes
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbColors
import dev.ralmevo.nextbox.ui.theme.NbType
import dev.ralmevo.nextbox.ui.T

// Update prompt + download/install.
@Composable
fun UpdateDialogs() {
    // Scrollable, height-limited release notes; shows nothing for empty notes.
    @Composable
    fun Notes(
        c: NbColors,
        text: String,
    ) {
        if (text.isNotEmpty()) {
            // The height cap with its own scroll state keeps long notes from pushing the dialog's
            // buttons off screen.
            Column(Modifier.heightIn(max = 280.dp).verticalScroll(rememberScrollState())) {
                Text(text, style = NbType.small, color = c.text)
            }
        }
    }

    val c = Nb.c
    val context = LocalContext.current
    val toaster = LocalToast.current
    val prompt by Updater.prompt.collectAsState()
    val fetch by Updater.fetch.collectAsState()
    var updated by remember { mutableStateOf<Pair<String, String>?>(null) }
    // Keyed on Unit, so takeUpdated runs once when this composable enters composition, not on
    // every recomposition; the result lives only in local remembered state.
    LaunchedEffect(Unit) { updated = Updater.takeUpdated() }

    // Copying the delegated states into plain locals lets smart casts work on f.file and f.error
    // inside the lambdas below.
    val f = fetch
    val release = prompt
    // The branch order sets priority: a downloaded file beats an error, an error beats progress,
    // and any download state hides the release prompt and the update notice.
    if (f?.file != null) {
        NbAlertDialog(
            title = {
                Text(
                    T("已下载，现在安装吗？"),
                )
            },
            text = {
                Text(
                    T(
                        "%s 已保存到 Download/NextBox，安装后会自动替换当前版本，节点和设置都会保留。",
                        f.release.version,
                    ),
                )
            },
            confirm = {
                NbButton(T("安装"), {
                    // closeFetch runs whether or not install could start, so a failure shows a
                    // toast and still dismisses the dialog.
                    if (!Updater.install(context, f.file)) toaster.error(T("无法打开安装程序"))
                    Updater.closeFetch()
                })
            },
            dismiss = {
                NbButton(T("稍后"), { Updater.closeFetch() })
            },
            onDismiss = { Updater.closeFetch() },
        )
    } else if (f?.error != null) {
        // Box.status is read from its value directly here, so the hint about the proxy reflects
        // the status at the time this dialog composes.
        NbAlertDialog(
            title = { Text(T("下载失败")) },
            text = {
                Text(
                    f.error +
                        if (Box.status.value != Status.Started) {
                            "\n\n" + T("当前未连接代理，可以连接后再试。")
                        } else {
                            ""
                        },
                    color = c.muted,
                )
            },
            confirm = {
                NbButton(T("重试"), {
                    // Retry does not call closeFetch; the dialog changes when download updates the
                    // fetch state.
                    Updater.download(context.applicationContext, f.release)
                })
            },
            dismiss = {
                NbButton(T("关闭"), { Updater.closeFetch() })
            },
            onDismiss = { Updater.closeFetch() },
        )
    } else if (f != null) {
        // onDismiss is empty, so a tap outside or back press cannot hide an active download; only
        // Cancel closes it.
        NbAlertDialog(
            title = {
                Text(
                    T("正在下载 %s", f.release.version),
                )
            },
            text = {
                Column {
                    // With a known total, progress is done/total clamped to 0..1, e.g. 3 of 12 MB
                    // gives 0.25; a done value above total still shows a full bar.
                    if (f.total > 0L) {
                        LinearProgressIndicator(
                            progress = { (f.done.toFloat() / f.total).coerceIn(0f, 1f) },
                            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                            color = c.accent,
                            trackColor = c.line,
                        )
                        Text(
                            "${fmtBytes(f.done)} / ${fmtBytes(f.total)}",
                            color = c.muted,
                            style = NbType.small,
                        )
                    } else {
                        // With no known total the bar has no progress lambda and runs as an
                        // indeterminate indicator.
                        LinearProgressIndicator(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                            color = c.accent,
                            trackColor = c.line,
                        )
                        // Before any bytes arrive the connecting text shows; after that only the
                        // byte count is shown.
                        Text(
                            if (f.done > 0L) fmtBytes(f.done) else T("正在连接…"),
                            color = c.muted,
                            style = NbType.small,
                        )
                    }
                }
            },
            confirm = {
                NbButton(T("取消"), { Updater.closeFetch() })
            },
            onDismiss = {},
        )
    } else if (release != null) {
        NbAlertDialog(
            title = { Text(T("发现新版本 %s", release.version)) },
            text = {
                Column {
                    Text(
                        T("当前版本 %s", "2.4.4"),
                        modifier = Modifier.padding(bottom = 10.dp),
                        color = c.muted,
                    )
                    Notes(c, release.notes)
                    // This hint depends only on the proxy status; the Download button works the
                    // same either way.
                    if (Box.status.value != Status.Started) {
                        Text(
                            T("当前未连接代理，从 GitHub 下载可能较慢或失败。"),
                            modifier = Modifier.padding(top = 10.dp),
                            style = NbType.small,
                            color = c.mid,
                        )
                    }
                }
            },
            confirm = {
                NbButton(T("下载"), {
                    // Releases with an APK download in-app, through the application context so the
                    // download does not hold this activity's context.
                    if (Updater.hasApk(release)) {
                        Updater.download(context.applicationContext, release)
                    } else {
                        // The prompt closes before the page opens, so it is gone even when no app
                        // can handle the link.
                        Updater.close(false)
                        try {
                            // Any Throwable from startActivity, such as no activity for the VIEW
                            // intent, turns into a toast rather than a crash.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(release.page)))
                        } catch (_: Throwable) {
                            toaster.error(T("没有可以打开链接的应用"))
                        }
                    }
                })
            },
            dismiss = {
                NbButton(T("以后再说"), { Updater.close(false) })
            },
            onDismiss = { Updater.close(false) },
        )
    } else if (updated != null) {
        // The pair is destructured as version and release notes; blank notes fall back to a
        // generic success message.
        updated?.let { (ver, rel) ->
            NbAlertDialog(
                title = { Text(T("已更新到 %s", ver)) },
                text = {
                    if (rel.isNotEmpty()) {
                        Notes(c, rel)
                    } else {
                        Text(
                            T("升级成功，节点和设置都已保留。"),
                            color = c.muted,
                        )
                    }
                },
                confirm = {
                    NbButton(T("好的"), { updated = null })
                },
                onDismiss = { updated = null },
            )
        }
    }
}
