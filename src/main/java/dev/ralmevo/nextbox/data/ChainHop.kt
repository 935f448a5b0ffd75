/*
 * Serializable hop keyed by a required id; other fields default when absent.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class ChainHop(
    val id: Long,
    val name: String = "",
    val type: String = "",
    val groupId: Long = 0,
    val missing: Boolean = false,
)
