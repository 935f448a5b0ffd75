/*
 * Serializable switches choosing which parts an import brings in; each defaults to false.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class ClashImport(
    val groups: Boolean = false,
    val rules: Boolean = false,
    val dns: Boolean = false,
    val subDns: Boolean = false,
    val subRemote: Boolean = false,
)
