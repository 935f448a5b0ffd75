/*
 * Holds one match result as a serializable record; every field has a default, so decoding
 * tolerates absent keys.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class RouteMatch(
    val input: String = "",
    val step: String = "",
    val scene: String = "",
    val target: String = "",
    // -1 when no rule index is known.
    val rule: Int = -1,
    val kind: String = "",
    val value: String = "",
    val resolved: String = "",
    val note: String = "",
)
