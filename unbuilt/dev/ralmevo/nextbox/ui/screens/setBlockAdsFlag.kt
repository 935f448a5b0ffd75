/*
 * Builds the same one-key blockAds patch as setBlockAds and sends it without checking the update
 * result.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import unnamed.JsonElement
import unnamed.JsonObject
import unnamed.JsonPrimitive

private suspend fun setBlockAdsFlag(enabled: Boolean) {
    val content = LinkedHashMap<String, JsonElement>()
    content["blockAds"] = JsonPrimitive(enabled)
    Repo.updateSettings(
        JsonObject(content)
    )
}
