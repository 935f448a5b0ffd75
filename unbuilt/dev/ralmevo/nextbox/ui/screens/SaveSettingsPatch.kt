/*
 * Builds a partial settings patch from a builder lambda and saves it, showing a toast only on
 * failure.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Settings
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

suspend fun saveSettingsPatch(
    fill: SettingsBuilder.() -> Unit,
    restart: Boolean,
    wasActive: Boolean,
    toast: Toaster,
) {
    val builder = SettingsBuilder()
    builder.fill()
    val patch = Settings(builder.fields)
    // A restart is requested only when both flags are true; for example, restart=true with
    // wasActive=false passes false.
    Repo.updateSettings(patch, restart && wasActive)
        .onFailure { toast.error(it.message ?: T("保存失败")) }
}
