/*
 * Serializable scene record keyed by id, disabled by default, targeting "proxy".
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class Scene(
    val id: String,
    val enabled: Boolean = false,
    val target: String = "proxy",
)
