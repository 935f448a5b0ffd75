/*
 * Serializable code-and-name pair; both fields must be present when decoding.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class Place(
    val code: String,
    val name: String,
)
