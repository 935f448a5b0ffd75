/*
 * Serializable flags choosing which backup sections apply, plus password and replace options;
 * omitted fields take defaults.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class BackupParts(
    val nodes: Boolean = true,
    val rules: Boolean = true,
    val settings: Boolean = true,
    val appearance: Boolean = true,
    val password: String = "",
    val replace: Boolean = false,
)
