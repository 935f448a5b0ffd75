/*
 * Serializable hit count plus optional names, both allowed to be absent when decoding.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class OverrideHits(val count: Int = 0, val names: List<String>? = null)
