/*
 * Stores the chosen ad-block source by its id, then refreshes rule sets only if the settings write
 * succeeds; a failure shows an error toast instead.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import unnamed.JsonElement
import unnamed.JsonObject
import unnamed.JsonPrimitive

private suspend fun setAdBlockSource(src: Repo.AdSource, toast: Toaster) {
    val content = LinkedHashMap<String, JsonElement>()
    content["adBlockSource"] = JsonPrimitive(src.id)
    Repo.updateSettings(
        JsonObject(content)
    ).onSuccess {
        Repo.refreshRuleSets()
    }.onFailure { e ->
        toast.error(e.message ?: T("保存失败"))
    }
}
