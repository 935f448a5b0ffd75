/*
 * Serializable runtime record; every field has a default, and nodes maps strings to Long values.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class PolicyRuntime(
    val id: Long = 0,
    val name: String = "",
    val auto: Boolean = false,
    val tag: String = "",
    val nodes: Map<String, Long> = emptyMap(),
)
