/*
 * Writes routeHideOff as a one-key settings patch, passing false as updateSettings' second
 * argument, which the other patches omit.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import unnamed.JsonElement
import unnamed.JsonObject
import unnamed.JsonPrimitive

private suspend fun setRouteHideOff(enabled: Boolean) {
    val content = LinkedHashMap<String, JsonElement>()
    content["routeHideOff"] = JsonPrimitive(enabled)
    Repo.updateSettings(
        JsonObject(content),
        false,
    )
}
