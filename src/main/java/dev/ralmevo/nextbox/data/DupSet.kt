/*
 * Serializable group of one kept Profile and Profiles to drop; only keep lacks a default, so it is
 * required.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class DupSet(
    val keep: Profile,
    val drop: List<Profile> = emptyList(),
    val running: Boolean = false
)
