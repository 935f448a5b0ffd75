/*
 * Writes the finalTarget setting from the chosen target, storing anything other than "proxy"
 * exactly as given.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import unnamed.JsonElement
import unnamed.JsonObject
import unnamed.JsonPrimitive

private suspend fun setFinalTarget(target: String, toast: Toaster) {
    val content = LinkedHashMap<String, JsonElement>()
    // "proxy" is stored as an empty target
    content["finalTarget"] = JsonPrimitive(if (target == "proxy") "" else target)
    // Failure shows the exception message, or the T fallback text when the message is null;
    // success is silent.
    Repo.updateSettings(
        JsonObject(content)
    ).onFailure { e ->
        toast.error(e.message ?: T("保存失败"))
    }
}
