/*
 * Serializable item pairing a kind with values, empty when omitted.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class SetItem(
    val kind: String,
    val values: List<String> = emptyList(),
)
