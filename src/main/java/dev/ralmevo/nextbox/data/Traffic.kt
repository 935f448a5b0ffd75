/*
 * Serializable upload and download counters, both defaulting to zero.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class Traffic(val up: Long = 0, val down: Long = 0) {
    /**
     * Has no backing field, so it is recomputed per read and never serialized.
     */
    val total get() = up + down
}
