/*
 * Serializable per-day upload and download counters keyed by a date string.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

// ---- 按天累计上下行流量 ----
@Serializable
data class DayUsage(
    val date: String,
    val up: Long = 0,
    val down: Long = 0,
) {
    /**
     * Computed on each read and not serialized; for example, up 300 and down 700 give 1000.
     */
    val total: Long
        get() = up + down
}
