/*
 * Serializable per-node traffic counts; omitted fields decode to empty strings or zero.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class NodeUsage(
    val id: Long,
    val name: String,
    val type: String = "",
    val group: String = "",
    val region: String = "",
    val up: Long = 0,
    val down: Long = 0,
) {
    /**
     * Recomputed on each read and never serialized; up 3 plus down 4 gives 7.
     */
    val total: Long get() = up + down
}
