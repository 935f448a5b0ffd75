/*
 * Serializable summary pairing a node count with a preview and an optional current import.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class ClashInfo(
    val nodes: Int = 0,
    val preview: ClashPreview = ClashPreview(),
    val current: ClashImport? = null,
)
