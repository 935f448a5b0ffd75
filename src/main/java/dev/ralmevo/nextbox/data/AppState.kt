/*
 * Holds groups, selections and settings as one immutable, serializable state value.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts missing keys.
 */
@Serializable
data class AppState(
    val groups: List<Group> = emptyList(),
    val currentGroupId: Long = 0,
    val selectedId: Long = 0,
    val selectedPolicy: Long = 0,
    val settings: Settings = Settings(),
)
