/*
 * Writes a one-key settings patch that turns blockAds on or off; the result of the update is not
 * checked.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import unnamed.JsonElement
import unnamed.JsonObject
import unnamed.JsonPrimitive

private suspend fun setBlockAds(enabled: Boolean) {
    val content = LinkedHashMap<String, JsonElement>()
    content["blockAds"] = JsonPrimitive(enabled)
    Repo.updateSettings(
        JsonObject(content)
    )
}
