/*
 * Serializable node record; only id has no default and must be present.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class PolicyNode(
    val id: Long,
    val name: String = "",
    val type: String = "",
    val latency: Int = 0,
    val region: String = "",
)
