/*
 * Serializable unlock-check result whose empty-string defaults let decoding skip absent fields.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class UnlockResult(
    val service: String = "",
    val status: String = "",
    val region: String = "",
    val note: String = "",
)
