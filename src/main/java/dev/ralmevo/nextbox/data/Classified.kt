/*
 * Serializable classification result; every field has a default, so decoding tolerates missing
 * keys.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class Classified(
    val kind: String = "none",
    val url: String = "",
    val name: String = "",
    val count: Int = 0,
    val likelyProxy: Boolean = false,
)
